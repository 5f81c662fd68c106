/*
 * Formats epoch milliseconds as clock times, in-article date stamps and relative last-updated
 * phrases. databaseDateToLastUpdated measures the gap from now back to the given instant and picks
 * a phrase from fixed thresholds. It stores the intermediate unit count in the shared static time
 * field.
 */
package com.alravik.android.news.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Contains static helper methods for formatting dates/times.
 */
public class FormatParser {

	private static final String LOG_TAG = FormatParser.class.getSimpleName();

	/**
	 * Divisor used to turn a millisecond gap into minutes.
	 */
	private static final int MILLIS_IN_A_MINUTE = 1000 * 60;

	private static final long TWO_HOURS = 7200000L;
	private static final long TWO_MINUTES = 120000L;
	private static final long ONE_HOUR = 3600000L;
	private static final long ONE_DAY = 86400000L;
	private static final long THIRTY_DAYS = 2592000000L;
	private static final long ONE_MINUTE = 60000L;

	/**
	 * Shared scratch value written by databaseDateToLastUpdated; it holds the unrounded unit count
	 * from the latest call.
	 */
	private static float time = 0;

	public static String epochToTimeStamp( long time ) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( time );

		//e.g. 12:20 AM
		String timeStamp = String.format( "%1$tl:%1$tM %1$Tp", cal );

		return timeStamp;

	}

	/**
	 * millis must not be null, since new Date unboxes it. Under 45 s gives whole seconds by
	 * integer division, e.g. 30500 ms gives "30 seconds ago". From 90 s to 45 min it divides by a
	 * minute and rounds, e.g. 150000 ms is 2.5 and Math.round gives "3 minutes ago". The hour and
	 * day bands round the same way.
	 */
	public static String databaseDateToLastUpdated( Long millis ) {

		long ONE_SECOND = 1000L;
		long SEC_45 = ONE_SECOND * 45;
		long SEC_90 = ONE_SECOND * 90;
		long MIN_45 = ONE_MINUTE * 45;
		long MIN_90 = ONE_MINUTE * 90;
		long HOURS_22 = ONE_HOUR * 22;
		long HOURS_36 = ONE_HOUR * 36;
		long DAYS_25 = ONE_DAY * 25;

		Calendar today = Calendar.getInstance( TimeZone.getTimeZone( "America/New_York" ) );
		Date nowDate = new Date();
		Date date = new Date( millis );
		// The month abbreviation follows the default locale, and the period after it is a literal
		// character.
		SimpleDateFormat outDate = new SimpleDateFormat( "MMM. d, yyyy" );
		String lastUpdated = "";
		Long then = date.getTime();
		Long nowTime = nowDate.getTime();
		Long timeDiff = nowTime - then;

		// A negative gap means the instant lies after now, and callers get null rather than text.
		if( timeDiff < 0 ) {
			return null;
		} else if( timeDiff < SEC_45 ) { //Within 45 seconds
			lastUpdated = ( String.format( "%1s seconds ago", timeDiff / ONE_SECOND ) );
		} else if( timeDiff >= SEC_45 && timeDiff < SEC_90 ) { //Between 45 and 90 seconds
			lastUpdated = ( String.format( "a minute ago" ) );
		} else if( timeDiff >= SEC_90 && timeDiff < MIN_45 ) { //Between 90 seconds and 45 minutes
			time = timeDiff / (float) MILLIS_IN_A_MINUTE;

			lastUpdated = ( String.format( "%1$s minutes ago", Math.round( time ) ) );
		} else if( timeDiff >= MIN_45 && timeDiff < MIN_90 ) { //Between 45 and 90 minutes
			lastUpdated = ( String.format( "an hour ago" ) );
		} else if( timeDiff >= MIN_90 && timeDiff < HOURS_22 ) { //Between 90 minutes and 22 hours
			time = timeDiff / (float) ONE_HOUR;
			lastUpdated = ( String.format( "%1$s hours ago", Math.round( time ) ) );
		} else if( timeDiff >= HOURS_22 && timeDiff < HOURS_36 ) { //Between 22 and 36 hours
			lastUpdated = ( String.format( "a day ago" ) );
		} else if( timeDiff >= HOURS_36 && timeDiff < DAYS_25 ) { //Between 36 hours and 25 days
			time = timeDiff / (float) ONE_DAY;
			lastUpdated = ( String.format( "%1$s days ago", Math.round( time ) ) );
		} else if( timeDiff >= DAYS_25 && timeDiff < THIRTY_DAYS ) { //Between 25 and 30 days
			time = timeDiff / (float) ONE_DAY;
			lastUpdated = ( String.format( "a month ago", Math.round( time ) ) );
		} else if( timeDiff >= THIRTY_DAYS ) {

			// From 30 days on, the phrase switches to the absolute date of the instant.
			lastUpdated = String.format( "Updated %1$s", outDate.format( date ) );

		} else {
			lastUpdated += " ago";
		}

		return lastUpdated;
	}

	/**
	 * Uses Locale.US for the month name and AM/PM marker, whereas epochToTimeStamp formats with
	 * the default locale.
	 */
	public static String epochToInArticleDate( long epoch ) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( epoch );

		//e.g. 12:20 PM, March 5, 2013
		String date = String.format( Locale.US, "%tl:%<tM %<Tp, %tB %<te, %<tY", cal, cal );

		return date;
	}
}
