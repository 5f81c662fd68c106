/*
 * Sends screen states and user actions to Adobe Mobile Analytics and links the device to Adobe
 * Audience Manager. Every tracked call goes through buildStandardContextData, which adds the
 * market, the product name, a half-hour time bucket and the orientation before the caller's own
 * keys. The public static fields are shared configuration that must be filled in before use.
 * initializeAudience and the audience branch of trackState are skipped while AUDIENCE_DPID is
 * reported null. When trackState signals Audience Manager, its callback saves the returned
 * segments to preferences, and trackStateInSiteCatalyst attaches the saved segments to later
 * states.
 */
package com.alravik.android.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.AudienceManager;
import com.alravik.android.content.utils.prefs.PreferencesManager;
import com.alravik.android.utils.GeneralUtilities;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OmnitureTracker {

    public static String MARKET = "";
    public static String APP_NAME = "";
    public static String AUDIENCE_DPID = "";
    public static String AUDIENCE_DPUUID = "";
    /**
     * Key looked up in the map Audience Manager returns; its value becomes the saved segment
     * string.
     */
    public static String AUDIENCE_SEGMENTS_KEY = "";

    /**
     * Initializes the Audience Regieme
     * @param context
     */
    public static void initializeAudience(final Context context) {
        if(!GeneralUtilities.isNull(AUDIENCE_DPID)) {

            //do networking work on a different thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        // The advertising id is used only when ad tracking is not limited;
                        // otherwise, or if the lookup throws, AUDIENCE_DPUUID keeps its previous
                        // value.
                        if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                            AUDIENCE_DPUUID = adInfo.getId();
                        }
                    } catch(Exception e) {
                        Log.d(OmnitureTracker.class.getSimpleName(), "Exception retrieving AdvertisingId");
                    }

                    String android_id = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    // Falls back to ANDROID_ID only when no identifier is held yet, so an id set
                    // by an earlier call survives a later failed lookup.
                    if(GeneralUtilities.isNull(AUDIENCE_DPUUID)) {
                        AUDIENCE_DPUUID = android_id;
                    }


                    AudienceManager.setDpidAndDpuuid(AUDIENCE_DPID, AUDIENCE_DPUUID);
                }
            }).start();
        }
    }

    public static void trackState(String state, String contentType, Map<String, Object> contextData, final Context context) {
    	// A null map is replaced by a new one, but a caller's map is written into, so the content
    	// type stays in that map afterwards.
    	if(contextData == null) contextData = new HashMap<String, Object>();
    	if(contentType != null) { 
    		contextData.put("gnt.ContentType", contentType);
    	}
    	trackState(state, contextData, context);
    }
    public static void trackState(String state, Map<String, Object> contextData, final Context context) {
    	
        // The state is sent before Audience Manager is signalled, so segments fetched by this call
        // are attached only to later states.
        trackStateInSiteCatalyst(state, contextData, context);

        if(!GeneralUtilities.isNull(AUDIENCE_DPID) && !GeneralUtilities.isNull(AUDIENCE_SEGMENTS_KEY)) {
        	
        	AudienceManager.AudienceManagerCallback<Map<String, Object>> audienceManagerCallback = new  AudienceManager.AudienceManagerCallback<Map<String, Object>>(){
        		
        		/**
        		* Assumes we're getting back an internal Java Map from the Audience Manager SDK.
        		*/
        		@Override
        		public void call(Map<String, Object> segments) {
        			if(segments!=null) {

        				
                        Object objSegs = segments.get(AUDIENCE_SEGMENTS_KEY);
                        if(objSegs!=null) {
                            // Turns the segment string into a comma list, e.g. "aam=x;aam=y"
                            // becomes "x,y"; replaceAll takes regexes, but neither pattern has
                            // special characters.
                            String strSegs = objSegs.toString().replaceAll("aam=", "").replaceAll(";", ",");
                            PreferencesManager.setAudienceSegments(context, strSegs);
                        }
        			}
        		}
        	};
        	AudienceManager.signalWithData(contextData, audienceManagerCallback);
        }
        
    }

    public static void trackStateInSiteCatalyst(String state, Map<String, Object> contextData, final Context context) {
        Map<String, Object> data = buildStandardContextData(contextData, context);

        //Add Audience Segments, if present
        String audienceSegments = PreferencesManager.getAudienceSegments(context);
        // Segments are put after the standard data is merged, so they replace any "gnt.aamsegment"
        // key the caller passed.
        if(audienceSegments!=null)
            data.put("gnt.aamsegment", audienceSegments);

        Analytics.trackState(state, data);
    }

    public static void trackAction(String action, Map<String, Object> contextData, final Context context) {
        Map<String, Object> data = buildStandardContextData(contextData, context);
        Analytics.trackAction(action, data);
    }

    /**
     * Adds only the keys whose arguments are non-null, so the map is empty when all five are null;
     * the result can be passed as contextData to the track methods.
     */
    public static Map<String, Object> buildContentContextData(Long contentId, String contentType, String section, String subsection, String title) {
        Map<String, Object> data = new HashMap<String, Object>();
        if(contentId != null) { data.put("gnt.ContentId", contentId); }
        if(contentType != null) { data.put("gnt.ContentType", contentType); }
        if(section != null) { data.put("gnt.ssts.Section", section); }
        if(subsection != null) { data.put("gnt.ssts.Subsection", subsection); }
        if(title != null) { data.put("gnt.Title", title); }
        return data;
    }

    private static Map<String, Object> buildStandardContextData(Map<String, Object> contextData, final Context context) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("gnt.MarketName",MARKET);
        data.put("gnt.TimeValue", getTimeValue());

        Resources res = context.getResources();

        // Any orientation other than landscape, including undefined, is reported as "portrait".
        data.put("gnt.Orientation",  res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");

        data.put("gnt.ProductName", APP_NAME);

        // Caller keys are copied last, so they replace standard keys of the same name, such as
        // "gnt.MarketName".
        if(contextData != null) data.putAll(contextData);
        return data;
    }

    /**
     * Joins with "|", skipping later values that are null or empty while taking the first as is;
     * ("a", null, "", "b") gives "a|b" and no arguments give "".
     */
    public static String pipeDelimit(String... strings) {
        String retVal = "";
        if(strings.length >= 1) { retVal = strings[0]; }
        if(strings.length >= 2) {
            for(int i = 1; i < strings.length; i++) {
                if(strings[i] != null && strings[i].length() > 0) retVal += "|" + strings[i];
            }
        }
        return retVal;
    }

    /**
     * Rounds down to the half hour on a 12-hour clock: 14:45 gives "2:30PM", and 00:10 gives
     * "12:00AM" because Calendar.HOUR is 0 at midnight and noon.
     */
    private static String getTimeValue() {
        Calendar now = Calendar.getInstance();
        int hourNum = now.get(Calendar.HOUR);
        String hour = "" + (hourNum == 0 ? 12 : hourNum);
        int min = now.get(Calendar.MINUTE);
        String minute = "00";
        if(min >= 30){
            minute = "30";
        }
        int ampmnum = now.get(Calendar.AM_PM);
        String ampm = "AM";
        if(ampmnum == Calendar.PM){
            ampm = "PM";
        }

        return hour + ":" + minute + ampm;
    }

    /**
     * Reads only the first two dates, so the array needs at least two; a null array yields the
     * literal string "null" for both entries. For example, 9:47 pm yields "09:47pm" unrounded and
     * "09:45pm" rounded, each entry joining both times as "first|second".
     */
    public static String[] getQtStrings(Date[] qtTimes) {
        String unrounded = "null";
        String rounded = "null";

        if(qtTimes != null) {
            Date[] roundedTimes = new Date[2];
            for(int i = 0; i <= 1; i++) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(qtTimes[i]);
                int unroundedMinutes = cal.get(Calendar.MINUTE);
                int roundedMinutes = unroundedMinutes - (unroundedMinutes % 15);
                // Only the minute field changes; seconds are not shown by the format below.
                cal.set(Calendar.MINUTE, roundedMinutes);
                roundedTimes[i] = cal.getTime();
            }

            String timeFormat ="hh:mma";
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.US);
            // toLowerCase turns the AM/PM marker from the US-locale format into "am" or "pm".
            unrounded = (sdf.format(qtTimes[0]) + "|" + sdf.format(qtTimes[1])).toLowerCase(Locale.US);
            rounded = (sdf.format(roundedTimes[0]) + "|" + sdf.format(roundedTimes[1])).toLowerCase(Locale.US);
        }

        return new String[]{unrounded, rounded};
    }
}
