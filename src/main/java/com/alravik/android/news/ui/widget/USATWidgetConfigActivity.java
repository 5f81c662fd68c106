/*
 * Configures a newly placed home-screen widget by letting the user pick a news section and an
 * update interval in a dialog. The widget id comes from the launching intent, and the activity
 * cancels if the id is missing or the widget already has a stored section. Picking a section
 * stores its name under the widget id and the interval under a per-widget key, broadcasts an
 * update to the provider so the widget fills in at once, and returns the id as the OK result.
 * Subclasses can change the provider class and the broadcast context through two protected hooks.
 */
package com.alravik.android.news.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.R;
import com.alravik.android.news.utils.AnalyticsUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("rawtypes")
public class USATWidgetConfigActivity extends Activity {

    private static final String LOGGING_TAG = USATWidgetConfigActivity.class.getSimpleName();

    private AlertDialog alertDialog;

    /**
     * Parallel arrays from resources: items holds the labels shown in the spinner and values the
     * interval in seconds; one spinner position indexes both, so values needs an entry for every
     * label.
     */
    String[] items;
    String[] values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsUtility.configOmniture(getApplicationContext());

        items = getResources().getStringArray(R.array.widget_update_times_strings);
        values = getResources().getStringArray(R.array.widget_update_times_values);


        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // An intent without extras also takes the cancel path below.
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // This activity is not a config activity if we don't have a widget id
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
            return;
        }
        Log.i(LOGGING_TAG, " appWidgetId = " + appWidgetId);
        final SharedPreferences sharedPreferences =
                PreferencesSynchKeeper.getSharedPreferences(getApplicationContext());
        // The widget id as a string is the preference key for its section, so an existing key
        // means this widget is already configured and the dialog is skipped.
        if (!sharedPreferences.contains(String.valueOf(appWidgetId))) {
            List<? extends NavModule> sections =
                    NewsContent.getNavigation(getApplicationContext(), R.raw.nav_config, null).getAllModules();
            //utility arrayList for filtering out sections with no top headlines
            ArrayList<String> displayNamesList = new ArrayList<>();
            ArrayList<String> namesList = new ArrayList<>();
            for (NavModule section : sections) {
                // Sections whose top headlines are null are left out; both lists grow together, so
                // one list position maps to both the display name and the name.
                if (section.getTopHeadlines() != null) {
                    displayNamesList.add(section.getDisplayName());
                    namesList.add(section.getName());
                }
            }
            //filling displayNames and names arrays
            String[] temp = {};
            // The empty array only tells toArray the element type; toArray allocates a right-sized
            // array for the result.
            final String[] displayNames = displayNamesList.toArray(temp);
            final String[] names = namesList.toArray(temp);

            View view = getLayoutInflater().inflate(R.layout.widget_config_layout, null);

            List<CharSequence> itemList= new ArrayList<>(Arrays.asList(items));
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, itemList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            final Spinner updateSpinner = (Spinner)view.findViewById(R.id.widgetUpdateSpinner);
            updateSpinner.setAdapter(adapter);
            // Preselects the second entry, so the default interval is whatever values[1] holds.
            updateSpinner.setSelection(1);
            updateSpinner.setOnItemSelectedListener(new WidgetUpdateTimesItemSelectedListener());

            ListView listView = (ListView) view.findViewById(R.id.widgetSectionsListView);
            listView.setAdapter(new ArrayAdapter(this, R.layout.widget_config_layout_rowview,
                    R.id.widget_config_textview, displayNames));

            // Copied into a final local so the anonymous click listener can capture it.
            final int widgetId = appWidgetId;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                    // The clicked position indexes the filtered names array, which stays in step
                    // with the displayed displayNames.
                    String idName = names[position];
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(String.valueOf(widgetId), idName);
                    //storing update period for this particular widget
                    String value = values[updateSpinner.getSelectedItemPosition()];
                    Log.v(LOGGING_TAG,"you clicked section = "+idName+" with an update interval of "+value+" seconds.");
                    // The key is the fixed prefix followed by the id, so widget 42 gets
                    // "pref_updateInvervalForWidget42"; the value string is parsed with parseInt,
                    // so a non-numeric resource entry throws NumberFormatException.
                    editor.putInt("pref_updateInvervalForWidget" + widgetId, Integer.parseInt(value));
                    // commit writes synchronously, so both values are stored before the update
                    // broadcast below is sent.
                    editor.commit();

                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    Context context = getWidgetConfigActivity();
                    // An explicit ACTION_APPWIDGET_UPDATE sent to the provider gives the widget
                    // its first update straight away with the saved section.
                    Intent firstUpdate = new Intent(context, getWidgetConfigProvider());
                    firstUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    firstUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    context.sendBroadcast(firstUpdate);
                    // The result carries the widget id, as the widget host expects from a
                    // configuration activity before it keeps the widget.
                    setResult(RESULT_OK, resultValue);
                    finish();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            // Back or a tap outside the dialog cancels configuration, and a cancelled result lets
            // the host drop the new widget.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                }
            });
            alertDialog = builder.show();
        } else {
            // finish as preference has already been declared
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    }

    /**
     * Hook that subclasses override to send the first-update broadcast to a different provider
     * class.
     */
    protected Class<?> getWidgetConfigProvider() {
        return USATodayWidgetProvider.class;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only when the configuration path ran; dismissing it here keeps its
        // window from outliving the activity.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Hook giving the context that builds and sends the first-update broadcast; the application
     * context is the default.
     */
    protected Context getWidgetConfigActivity() {
        return getApplicationContext();
    }

    /**
     * Recolours the label in the spinner's first child, the collapsed selection view, each time an
     * interval is chosen.
     */
    class WidgetUpdateTimesItemSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            ((TextView) parent.getChildAt(0)).setTextColor(
                    getResources().getColor(R.color.text_dark));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
