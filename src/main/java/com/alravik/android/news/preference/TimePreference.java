/*
 * Lets the user pick an hour and minute in a preference dialog and stores the choice as a long
 * millisecond instant, showing it in the summary as "h:mm a" in US English. The time field is the
 * shared state: onSetInitialValue fills it from the persisted value or the parsed XML default,
 * onBindDialogView copies it into the picker, and onDialogClosed rebuilds it from the picker and
 * persists it. The static helpers convert between that text format and milliseconds for other
 * classes.
 */
package com.alravik.android.news.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A {@link DialogPreference} that presents a dialog with a TimePicker.
 * <p/>
 * It persists the time the user selects as a long
 */
public class TimePreference extends DialogPreference {

  private static final String DATE_FORMAT = "h:mm a";
  /**
   * Used by both the instance and the static helpers. Parsing "h:mm a" gives that time on 1
   * January 1970 in the default time zone, so "7:30 AM" gives 27,000,000 ms when that zone is UTC.
   */
  public static final SimpleDateFormat FORMATTER = new SimpleDateFormat(DATE_FORMAT, Locale.US);
  private Calendar time = Calendar.getInstance();

  private TimePicker timePicker;

  public TimePreference( Context context, AttributeSet attrs ) {
    super(context, attrs);
  }

  @Override
  protected void onPrepareDialogBuilder( AlertDialog.Builder builder ) {
    // DialogPreference sets up its positive and negative buttons before it calls this hook, so
    // passing null text and a null listener here leaves the dialog with no negative button.
    builder.setNegativeButton(null, null);
    super.onPrepareDialogBuilder(builder);
  }

  @Override
  protected View onCreateDialogView() {
    // A new picker is made each time the dialog opens, and onBindDialogView and onDialogClosed
    // rely on this field having been set here first.
    timePicker = new TimePicker(getContext());
    return timePicker;
  }

  @Override
  protected void onBindDialogView( View v ) {
    timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
    timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
    super.onBindDialogView(v);
  }

  @Override
  protected Object onGetDefaultValue( TypedArray a, int index ) {
    // Hands back the raw XML string, such as "7:30 AM", which onSetInitialValue passes to
    // getDefaultTime.
    return a.getString(index);
  }

  @Override
  protected void onSetInitialValue( boolean restored, Object defaultValue ) {
    long millisTime = getDefaultTime(defaultValue);
    // A persisted value wins when restoring. With nothing stored, the default is persisted as a
    // choice in the dialog is: today at that hour and minute.
    millisTime = restored ? getPersistedLong(millisTime) : millisTime;
    time = Calendar.getInstance();
    time.setTimeInMillis(millisTime);
    // Only the hour and minute of the parsed default move onto today, so the seconds and
    // milliseconds are those of the current moment.
    if (!restored) {
      Calendar today = Calendar.getInstance();
      today.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
      today.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
      time = today;
      persistLong(time.getTimeInMillis());
    }
    setSummaryTime();
  }

  /**
   * A null value or any parse failure gives the current instant, so a missing or malformed default
   * still yields a usable time.
   */
  private long getDefaultTime( Object timeString ) {
    long timeInMillis;
    if (timeString == null) {
      timeInMillis = Calendar.getInstance().getTimeInMillis();
    }
    else {
      try {
        timeInMillis = FORMATTER.parse(timeString.toString()).getTime();
      }
      catch (Exception e) {
        timeInMillis = Calendar.getInstance().getTimeInMillis();
      }
    }
    return timeInMillis;
  }

  @Override
  protected void onDialogClosed( boolean positiveResult ) {
    super.onDialogClosed(positiveResult);
    if (positiveResult) {
      // The new value is today at the picked hour and minute, with seconds and milliseconds taken
      // from the current moment.
      time = Calendar.getInstance();
      time.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
      time.set(Calendar.MINUTE, timePicker.getCurrentMinute());

      // Generate value to save
      setSummaryTime();
      // The summary has already changed above, even when the change listener rejects the value and
      // nothing is persisted.
      final long timeLong = time.getTimeInMillis();
      Log.i("Tamsin1", "" + timeLong);
      // Save the value
      if (callChangeListener(timeLong)) {
        persistLong(timeLong);
      }
    }
  }

  // Sets the summary text for the
  // Preference object based on the selected time
  private void setSummaryTime() {
    setSummary(FORMATTER.format(time.getTime()));
  }

  /**
   * Formats a millisecond value, such as one persisted by this preference, as "h:mm a" in the
   * default time zone.
   */
  public static String getStringTime( long time ) {
    return FORMATTER.format(time);
  }

  /**
   * Parses and falls back in the same way as getDefaultTime, and the result lies on 1 January
   * 1970, not on today's date.
   */
  public static long getLongTime( String time ) {

    long timeInMillis;
    if (time == null) {
      timeInMillis = Calendar.getInstance().getTimeInMillis();
    }
    else {
      try {
        timeInMillis = FORMATTER.parse(time.toString()).getTime();
      }
      catch (Exception e) {
        timeInMillis = Calendar.getInstance().getTimeInMillis();
      }
    }
    return timeInMillis;
  }
}
