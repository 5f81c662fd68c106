/*
 * Receives calls from page JavaScript and routes each data type and action pair to a registered
 * news detail listener, decoding ids and parameter strings with the utility helpers. A recognised
 * pair counts as handled even when no listener is set or its decoded values are rejected. Any
 * other pair falls through to a toast that echoes the raw arguments. The listener is set after
 * construction, so recognised calls that arrive before then are dropped without any toast.
 */
package com.alravik.android.news.ui.view.web;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alravik.android.utils.GeneralUtilities;

public class JavascriptCallbackInterface {

    private Context context;
    /**
     * Data type and action strings the page may send; matching uses equals, so case must match
     * exactly.
     */
    private static final String
            GD = "gd",
            COMPONENT = "component",
            POSITION = "position",
            INIT = "init",
            OPEN = "open",
            VIDEO = "video",
            OEMBED = "oembed",
            VIDEO_PLAYLIST = "videoplaylist",
            CLICK = "click",
            TRACK = "track";
    private NewsDetailCallbackInterface newsDetailInterface;

    //Instantiate the interface and set the context
    public JavascriptCallbackInterface(Context c) {
        context = c;
    }

    //Show a toast from the web page
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    // Dispatches a callback from the web page to the news detail interface
    @JavascriptInterface
    public void jsCallback(final String dataType, final String action, final String id, final String params) {

        // Records whether a known pair matched, so only unmatched calls reach the fallback toast.
        boolean handled = false;
        if (dataType.equals(GD)) {
            if (action.equals(INIT)) {
                if (newsDetailInterface != null) {
                    newsDetailInterface.onGdInit();
                }
                handled = true;
            }
        } else if (dataType.equals(COMPONENT)) {
            if (action.equals(POSITION)) {
                if (newsDetailInterface != null) {
                    int position = GeneralUtilities.getIntParam(params, "ypos");
                    // Only an id together with a position of zero or more is forwarded; anything
                    // else is still counted as handled.
                    if(id != null && position > -1) {
                        newsDetailInterface.onNativeComponentPosition(id, position);
                    }
                }
                handled = true;
            }
        } else if (dataType.equals(VIDEO)) {
            if (action.equals(OPEN)) {
                // The id is parsed as an int and widened to long for the listener.
                long contentId = GeneralUtilities.safelyParseInt(id);
                long time = GeneralUtilities.getIntParam(params, "atTime");
                if (newsDetailInterface != null) {
                    newsDetailInterface.onVideoOpen(contentId, time);
                }
                handled = true;
            }
        } else if (dataType.equals(OEMBED)) {
            if (action.equals(OPEN)) {
                long contentId = GeneralUtilities.safelyParseInt(id);
                if (newsDetailInterface != null) {
                    newsDetailInterface.onOembedOpen(contentId);
                }
                handled = true;
            }
        } else if (dataType.equals(VIDEO_PLAYLIST)) {
            if (action.equals(OPEN)) {
                long contentId = GeneralUtilities.safelyParseInt(id);
                if (newsDetailInterface != null) {
                    newsDetailInterface.onVideoPlaylistOpen(contentId);
                }
                handled = true;
            }
        }else if (dataType.equals(CLICK) && action.equals(TRACK)){
            long contentId = GeneralUtilities.safelyParseInt(id);
            String provider = GeneralUtilities.getStringParam(params, "provider");
            // Forwarded only for a non-negative content id and a present provider.
            if(contentId > -1 && provider != null && newsDetailInterface != null){
                newsDetailInterface.onTrackClick(contentId, provider);
            }
            handled = true;
        }

        if (!handled) {
            defaultCallbackToast(dataType, action, id, params);
        }
    }

    /**
     * Joins the four raw arguments with "::" so an unrecognised callback is visible on screen;
     * null arguments appear as the text "null".
     */
    private void defaultCallbackToast(final String dataType, final String action, final String id, final String params) {
        Toast.makeText(context, dataType + "::" + action + "::" + id + "::" + params, Toast.LENGTH_SHORT).show();
    }

    public void setNewsDetailInterface(NewsDetailCallbackInterface newsDetailInterface) {
        this.newsDetailInterface = newsDetailInterface;
    }

    /**
     * Methods the host implements, each reached from one recognised type and action pair in
     * jsCallback.
     */
    public interface NewsDetailCallbackInterface {
        void onGdInit();
        void onNativeComponentPosition(String assetId, int yPos);
        void onVideoOpen(long contentId, long time);
        void onOembedOpen(long contentId);
        void onVideoPlaylistOpen(long contentId);
        void onTrackClick(long contentId, String provider);
    }

}
