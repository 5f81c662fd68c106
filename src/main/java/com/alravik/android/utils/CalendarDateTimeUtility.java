package com.alravik.android.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static date and time helpers. Each method builds its own SimpleDateFormat, since one instance is
 * not safe to share between threads; keep it that way if formats are moved into fields.
 */
public class CalendarDateTimeUtility {

    // Do not put fraction of seconds here
    private static final String COMMON_DATE_STRING_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * The period is a literal, so 3/29/2015 gives "Mar. 29, 2015".
     */
    private static final String GALLERY_TITLE_DATE_FORMAT = "MMM. dd, yyyy";
    private static final int MILLIS_IN_A_MINUTE = 60000;
    private static final int MINUTES_IN_AN_HOUR = 60;

    private static final String LOG_TAG = CalendarDateTimeUtility.class.getSimpleName();

    public static final Pattern SNAPSHOTS_CALENDAR_TIME_PATTERN = Pattern
            .compile("(0?[1-9]|1[0-2])/(0?[1-9]|[12][0-9]|3[01])/"
                    + "([1-9][0-9]{3}) (0?[0-9]|1[0-2]):([0-5][0-9]):([0-5][0-9]) (AM|PM)");

    /*
     * ------------------------------------------------------------------------- The Time patterns to be
     * used -------------------------------------------------------------------------
     */

    public static final Pattern COACHES_POLL_CALENDAR_TIME_PATTERN = Pattern
            .compile("(0?[1-9]|1[0-2])/(0?[1-9]|[12][0-9]|3[01])/"
                    + "([1-9][0-9]{3})");

    /**
     * Date Pattern for the SCORES (polls and rankings) and V3 contents APIs, e.g. "2013-07-31T13:29:33Z".
     */
    public static final Pattern SCORES_AND_V3_CALENDAR_TIME_PATTERN = Pattern
            .compile("([1-9][0-9]{3})-(0[1-9]|1[012])-(0[1-9]|[12][0-9]|3[01])T"
                    + "([01][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])(Z?)");

    /**
     * Time : Articles are displayed like this sometimes, sometimes with the "-0400".
     * "contexts.published_date":"20130731T132933-0400"
     */
    public static final Pattern ARTICLES_CALENDAR_TIME_PATTERN = Pattern
            .compile("([1-9][0-9]{3})(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])T"
                    + "([01][0-9]|[2][0-3])([0-5][0-9]|0[0-9])([0-5][0-9]|0[0-9])([-|+][0-9]{4})?");

    /**
     * ISO-8601 date and time pattern with fraction of seconds and an optional offset, e.g.
     * "2013-01-01T00:00:00.000-05:00"
     */
    public static final Pattern FULL_ISO_8601_CALENDAR_TIME_PATTERN = Pattern
            .compile("([1-9][0-9]{3})-(0[1-9]|1[012])-(0[1-9]|[12][0-9]|3[01])T"
                    + "([01][0-9]|[2][0-3]):([0-5][0-9]|0[0-9]):([0-5][0-9]|0[0-9])\\.([0-9]*)([-|+][0-9]{2}:[0-9]{2})?");

    /**
     * 86,400,000 ms; the product fits in an int, so nothing overflows before it is widened to
     * long.
     */
    private static final long ONE_DAY = 60 * 60 * 1000 * 24;
    private static final long ONE_HOUR = 60 * 60 * 1000;
    private static final long ONE_MINUTE = 60 * 1000;

    public static String getDateString(final Date date) {
        // Convert date into the proper output format.
        final DateFormat dateFormatNoSeconds = new SimpleDateFormat(COMMON_DATE_STRING_FORMAT, Locale.US);
        // Uses the device's default time zone and drops seconds, e.g. "2013-07-31 13:29".
        return dateFormatNoSeconds.format(date);
    }

    /**
     * Returns the full day name (Tuesday) from date. Ignores date level. Defaults to current system time.
     */
    public static String getDayOfWeek(Calendar cal) {

        // Default the calendar to now
        if (cal == null) {
            cal = Calendar.getInstance();
        }

        final String[] days = new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
                "Friday", "Saturday" };
        // DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so subtracting 1 indexes the array.
        // The names are always English, whatever the locale.
        return days[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static long dateStringToEpoch(final String date) throws ParseException {
        final DateFormat dateFormatNoSeconds = new SimpleDateFormat(COMMON_DATE_STRING_FORMAT, Locale.US);
        // Parsed in the default time zone. DateFormat.parse stops once the pattern is satisfied,
        // so trailing text such as ":33" seconds is ignored. Text that does not start with the
        // pattern throws ParseException.
        final Date dDate = dateFormatNoSeconds.parse(date);
        return dDate.getTime();
    }

    /**
     * Potential date time formats being handled in this method: See* static constants pattern strings above
     * to know various acceptable formats being parsed.
     * 
     * @param databaseFormat
     *            The date string to parse.
     * @return A calendar instance with a time zone or null if parsing of the string went wrong.
     */
    public static Calendar convertDatabaseFormatDateTimeToCalendar(final String databaseFormat) {

        // Stays null when no pattern matches, because the fields below then keep their -1 markers.
        Calendar returnCal = null;
        if (databaseFormat == null) {
            return returnCal;
        }

        // Components for the return date
        int year = -1;
        int month = -1;
        int day = -1;
        int hour = -1;
        int minute = -1;
        int second = -1;

        // Milliseconds are ignored

        // Decide what time zone the source date is
        TimeZone timeZone = null;

        // ------------------------------------------------------------------------
        // Decide which regular expression to apply
        // ------------------------------------------------------------------------
        Matcher myMatcher;
        // matches() needs the whole string to fit, not a prefix, and the five formats do not
        // overlap, so at most one branch applies.
        myMatcher = ARTICLES_CALENDAR_TIME_PATTERN.matcher(databaseFormat);

        // In every pattern that has a time, hour, minute and second sit in groups 4 to 6, so all
        // branches share these indexes.
        final int timeHr = 4;
        final int timeMin = 5;
        final int timeSe = 6;
        if (myMatcher.matches()) {

            year = Integer.parseInt(myMatcher.group(1));
            month = Integer.parseInt(myMatcher.group(2));
            day = Integer.parseInt(myMatcher.group(3));
            hour = Integer.parseInt(myMatcher.group(timeHr));
            minute = Integer.parseInt(myMatcher.group(timeMin));
            second = Integer.parseInt(myMatcher.group(timeSe));

            // Extract time zone information if present. If not set
            // default to Eastern
            if (myMatcher.group(7) != null) {
                final String offset = myMatcher.group(7);
                // The offset is appended as it is, so "-0400" gives "GMT-0400", a custom ID that
                // TimeZone understands. An ID it cannot read yields GMT.
                timeZone = TimeZone.getTimeZone("GMT" + offset);
            } else {
                timeZone = TimeZone.getTimeZone("America/New_York");
            }

            // UTC when marked with "Z" on pattern for SCORES and CONTENT, otherwise Eastern
        } else {

            myMatcher = SCORES_AND_V3_CALENDAR_TIME_PATTERN.matcher(databaseFormat);
            if (myMatcher.matches()) {
                year = Integer.parseInt(myMatcher.group(1));
                month = Integer.parseInt(myMatcher.group(2));
                day = Integer.parseInt(myMatcher.group(3));
                hour = Integer.parseInt(myMatcher.group(timeHr));
                minute = Integer.parseInt(myMatcher.group(timeMin));
                second = Integer.parseInt(myMatcher.group(timeSe));
                final String possibleTimeZone = myMatcher.group(7);
                // Group 7 is "(Z?)", which matches the empty string when there is no Z, so it is
                // never null here.
                if (possibleTimeZone.equals("Z")) {
                    timeZone = TimeZone.getTimeZone("UTC");
                } else {
                    timeZone = TimeZone.getTimeZone("America/New_York");
                }

                // Default to Eastern on SNAPSHOTS
            } else {

                myMatcher = SNAPSHOTS_CALENDAR_TIME_PATTERN.matcher(databaseFormat);
                if (myMatcher.matches()) {
                    month = Integer.parseInt(myMatcher.group(1));
                    day = Integer.parseInt(myMatcher.group(2));
                    year = Integer.parseInt(myMatcher.group(3));
                    hour = Integer.parseInt(myMatcher.group(timeHr)) % 12 + ("PM".equals(myMatcher.group(7)) ? 12 : 0);
                    minute = Integer.parseInt(myMatcher.group(timeMin));
                    second = Integer.parseInt(myMatcher.group(timeSe));
                    timeZone = TimeZone.getTimeZone("America/New_York");

                    // Default to Eastern on COACHES_POLL
                } else {
                    myMatcher = COACHES_POLL_CALENDAR_TIME_PATTERN.matcher(databaseFormat);
                    if (myMatcher.matches()) {
                        month = Integer.parseInt(myMatcher.group(1));
                        day = Integer.parseInt(myMatcher.group(2));
                        year = Integer.parseInt(myMatcher.group(3));

                        // There is no time information for this value
                        second = 0;
                        // The date-only format is placed at midnight Eastern time.
                        minute = second;
                        hour = minute;
                        timeZone = TimeZone.getTimeZone("America/New_York");

                    } else {
                        myMatcher = FULL_ISO_8601_CALENDAR_TIME_PATTERN.matcher(databaseFormat);
                        if (myMatcher.matches()) {
                            year = Integer.parseInt(myMatcher.group(1));
                            month = Integer.parseInt(myMatcher.group(2));
                            day = Integer.parseInt(myMatcher.group(3));
                            hour = Integer.parseInt(myMatcher.group(timeHr));
                            minute = Integer.parseInt(myMatcher.group(timeMin));
                            second = Integer.parseInt(myMatcher.group(timeSe));

                            // Fraction of seconds is not used
                            myMatcher.group(7);

                            // Extract time zone information if present.
                            // If not set
                            // default to Eastern
                            if (myMatcher.group(8) != null) {
                                final String offset = myMatcher.group(8);
                                // "-05:00" gives "GMT-05:00".
                                timeZone = TimeZone.getTimeZone("GMT" + offset);
                            } else {
                                timeZone = TimeZone.getTimeZone("America/New_York");
                            }
                        }
                    }
                }
            }
        }

        if (year == -1 || month == -1 || day == -1 || hour == -1 || minute == -1 || day == -1) {
            returnCal = null;

        } else {
            // Parsed months are 1-based, Calendar months are 0-based
            final Calendar calendar = Calendar.getInstance(timeZone);
            // The fields are read as wall time in the source zone, so "20130731T132933-0400"
            // becomes 17:29:33 UTC.
            calendar.set(year, month - 1, day, hour, minute, second);
            // set() keeps the milliseconds of the current time that getInstance picked up. Without
            // clearing them, the same input would give different instants.
            calendar.clear(Calendar.MILLISECOND);

            // Return the same instant in the default time zone
            returnCal = Calendar.getInstance();
            // Only the instant carries over; the zone parsed from the input is dropped.
            returnCal.setTimeInMillis(calendar.getTimeInMillis());
        }
        return returnCal;
    }

    /**
     * Formats a calendar like the dates of the Articles API. Example:
     * "contexts.published_date":"20130731T132933-0400". See pattern ARTICLES_CALENDAR_TIME_PATTERN.
     * 
     * @param c
     *            A calendar instance with associated time zone.
     * @return A string like "20140305T185938-0400" or null if null was input.
     */
    public static String convertCalendarToArticlesAPIDataFormat(final Calendar c) {
        if (c == null) {
            return null;
        }

        // Get the time zone and convert to minute difference in from GMT
        final long minutesOffsetFromGMT = c.getTimeZone().getOffset(c.getTimeInMillis()) / MILLIS_IN_A_MINUTE;

        // Get parsing hours minutes for offset "-0545"
        final long hoursOffsetFromGMT = minutesOffsetFromGMT / MINUTES_IN_AN_HOUR;
        // Both parts keep the sign of the total. An offset of -19,800,000 ms is -330 minutes,
        // which splits into -5 hours and -30 minutes and is written as "-0530".
        final long leftOverMinutesOffsetFromGMT = minutesOffsetFromGMT % MINUTES_IN_AN_HOUR;

        // "20140305T185938" or original 20130731T132933
        String dateStringSuffixMySliceTimePrefix = String.format(Locale.US, "%1$tY%1$tm%1$TdT%1$TH%1$TM%1$TS",
                c);

        // On 5 March 2014 at 18:59:38 in a -0400 zone this gives "20140305T185938-0400". The date
        // fields use the calendar's own zone.
        dateStringSuffixMySliceTimePrefix += numberFormatToString(hoursOffsetFromGMT,
                leftOverMinutesOffsetFromGMT);
        return dateStringSuffixMySliceTimePrefix;
    }

    /**
     * Converts to a format like "Apr. 15, 2015".
     * 
     * @param stringContainingUgcDateSuffix
     *            A string like 03/29/2015 19:48:06
     * @return A string like "Apr. 15, 2015", or empty quote if null or invalid was input.
     */
    public static String convertDateToGalleryTitleFormat(final String stringContainingUgcDateSuffix) {
        String returnDateString = "";
        if (GeneralUtilities.isNull(stringContainingUgcDateSuffix)) {
            return returnDateString;
        }

        // The input uses a 24-hour clock and is parsed in the default time zone. Parsing is
        // lenient by default, so out-of-range days roll over into the next month.
        final SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        try {

            final Date d = fmt.parse(stringContainingUgcDateSuffix);
            returnDateString = new SimpleDateFormat(GALLERY_TITLE_DATE_FORMAT, Locale.US).format(d);
        } catch (final ParseException e) {
            Log.w(LOG_TAG, "convertDateToGalleryTitleFormat received invalid input "
                    + stringContainingUgcDateSuffix);
        }
        return returnDateString;
    }

    /**
     * This function will convert and expected string input in the format "by.fileMobileTimestamp":
     * "2013-07-31 13:29:33" to a relative time: up to 1 minute = # s, up to 1 hour = # m, up to 1 day = # h,
     * more = # d
     * 
     * @param inDate
     * @param nowDate
     * @return string format like "3h", or null if cannot be parsed or lies in the future.
     */
    public static String convertFileMobileTimestampToUgcDisplayFormat(final String inDate, final Date nowDate) {
        final SimpleDateFormat inFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        String returnString = null;
        try {
            // Parsed in the device's default time zone, so the timestamp is treated as local time.
            final Date d = inFmt.parse(inDate);
            returnString = getDateInUgcDisplayFormat(d, nowDate);

        } catch (final ParseException e) {
            Log.w(LOG_TAG, "convertFileMobileTimestampToUgcDisplayFormat received invalid input " + inDate
                    + ". Exception is " + e.getMessage());
        }
        return returnString;
    }

    /**
     * This function will convert tempo display dates to relative dates measured from the current time: up
     * to 1 minute = # s, up to 1 hour = # m, up to 1 day = # h, more = # d
     * 
     * @param inDate
     * @param nowDate
     * @return string format like "3h", empty if cannot be parsed, or null if it lies in the future.
     */
    public static String formatTempoDisplayDate(String inDate, final Date nowDate) {
        String returnString = "";
        if (GeneralUtilities.isNull(inDate)) {
            return returnString;
        }

        final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The 'Z' in the pattern is a quoted literal and is not read as a zone. UTC has to be set
        // here, or the time would be read as local.
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            final Date d = fmt.parse(inDate);
            returnString = getDateInUgcDisplayFormat(d, new Date());

        } catch (final ParseException e) {
            Log.w(LOG_TAG, "convertDateToGalleryTitleFormat received invalid input " + inDate);
        }
        return returnString;
    }

    /**
     * Returns the elapsed time between feedDate and nowDate: up to 1 minute = # s, up to 1 hour = # m, up to
     * 1 day = # h, more = # d
     * 
     * @param feedDate
     *            from.
     * @param nowDate
     *            to.
     * @return string format like "3h", or null if feedDate is after nowDate.
     */
    private static String getDateInUgcDisplayFormat(final Date feedDate, final Date nowDate) {
        // Each unit is truncated, not rounded, and only the largest unit that fits is shown, so
        // 5,400,000 ms (90 minutes) gives "1h". The limits are exclusive: exactly 60,000 ms gives
        // "60s" and exactly one day gives "24h".
        String returnString = null;
        long myTimeStamp = feedDate.getTime();
        final long nowTimeStamp = nowDate.getTime();

        myTimeStamp = nowTimeStamp - myTimeStamp;

        // Sanity check for clock skew in the future; return null if future times are found
        if (myTimeStamp < 0) {
            return returnString;
        }

        final long days = myTimeStamp / ONE_DAY;
        final long hours = myTimeStamp / ONE_HOUR;
        final long min = myTimeStamp / ONE_MINUTE;
        final long sec = myTimeStamp / 1000;

        if (myTimeStamp > ONE_DAY) {
            returnString = String.format("%1$sd", days);
        } else if (myTimeStamp > ONE_HOUR) {
            returnString = String.format("%1$sh", hours);
        } else if (myTimeStamp > ONE_MINUTE) {
            returnString = String.format("%1$sm", min);
        } else if (myTimeStamp <= ONE_MINUTE) {
            returnString = String.format("%1$ss", sec);
        }

        return returnString;
    }

    private static String numberFormatToString(final long hoursOffsetFromGMT,
            final long leftOverMinutesOffsetFromGMT) {

        String dateStringSuffixMySliceTimePrefix = "";

        // The sign is taken from the hours part
        boolean negative = false;
        // Both parts arrive with the same sign. The digits are written unsigned and a single sign
        // goes in front.
        if (hoursOffsetFromGMT < 0) {
            negative = true;
        }

        dateStringSuffixMySliceTimePrefix += fillWithZerosAndRemoveSiqn(hoursOffsetFromGMT);
        dateStringSuffixMySliceTimePrefix += fillWithZerosAndRemoveSiqn(leftOverMinutesOffsetFromGMT);

        if (negative) {
            dateStringSuffixMySliceTimePrefix = "-" + dateStringSuffixMySliceTimePrefix;
        } else {
            dateStringSuffixMySliceTimePrefix = "+" + dateStringSuffixMySliceTimePrefix;
        }

        return dateStringSuffixMySliceTimePrefix;
    }

    /**
     * Drops any minus sign and pads to at least two digits: -4 gives "04" and 30 gives "30".
     * Numbers with three or more digits are kept whole.
     */
    private static String fillWithZerosAndRemoveSiqn(final long originalNumber) {
        String myInt = Long.toString(originalNumber);
        myInt = myInt.replace("-", "");
        while (myInt.length() < 2) {
            myInt = "0" + myInt;
        }
        return myInt;
    }

    /**
     * Converts a weather alert date like "07/31/2013 01:29:33 PM" to a format like "Wed, 01:29pm EDT".
     * Returns "n/a" if the input cannot be parsed.
     */
    public static String convertWeatherAlertsToDisplayFromat(final String myDate) {
        String returnString = null;

        try {
            // The input uses a 12-hour clock with "AM" or "PM" and is parsed in the default time
            // zone. The lower-case symbols set below apply to the output only.
            final SimpleDateFormat formatIn = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);

            final Date d = formatIn.parse(myDate);

            // "zzz" prints the default zone's short name, e.g. "EDT". "a" uses the symbols set
            // below, giving "01:29pm".
            final SimpleDateFormat out = new SimpleDateFormat("EEE, hh:mma zzz", Locale.US);

            // WE WANT lower case AM an PM
            final DateFormatSymbols symb = new DateFormatSymbols(Locale.US);
            symb.setAmPmStrings(new String[] { "am", "pm" });
            out.setDateFormatSymbols(symb);

            returnString = out.format(d);
        } catch (final ParseException e) {

            e.printStackTrace();
            returnString = "n/a";
        }

        return returnString;
    }

}
