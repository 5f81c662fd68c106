/*
 * Robolectric tests that open the About section through the SettingsTest helpers and check the
 * activities its rows start. Each started intent is taken from the shadow activity and replayed
 * into a real activity built with Robolectric, so every page is checked as the system would create
 * it. One test counts logo taps up to the ad panel, one seeds ad-cache preferences and drives that
 * panel's switch and clean-up button, and one follows each legal row into ActivityLawyerese.
 */
package com.alravik.android.news.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.alravik.android.ads.support.AdTestingRuntimeVariablesUtility;
import com.alravik.android.content.utils.prefs.PreferencesManager;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.fragment.FragmentSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The About header's rows: the About page with its version and hidden ad panel, and the legal
 * pages whose URLs come from the app config.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndLegalTest {

    /**
     * Robolectric's application, used for string resources and as the context for preference reads
     * and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshConfig() {
        // The configuration is static, so without this reset a config set by an earlier test in
        // the same run would carry into this one.
        ApplicationConfiguration.setAppConfig(null);
    }

    @Test
    public void aboutShowsTheVersionAndTheTenthLogoTapOpensTheAdPanel() {
        FragmentSettings about = SettingsTest.open("about");
        SettingsTest.clickRow(about, app.getString(R.string.preference_key_about));
        // The About row click must have started an activity; its recorded intent is replayed so
        // ActivityAbout gets the same extras the settings screen sent.
        ActivityAbout page = Robolectric.buildActivity(ActivityAbout.class,
                shadowOf(about.getActivity()).getNextStartedActivity()).setup().get();

        assertEquals("Version 2.8", ((TextView) page.findViewById(R.id.textViewVersion)).getText().toString());
        // The expected year is read from Calendar at run time, so the check holds whatever year
        // the test runs in.
        assertTrue(((TextView) page.findViewById(R.id.textViewCopywrite)).getText().toString()
                .contains(Integer.toString(Calendar.getInstance().get(Calendar.YEAR))));
        // Taps one to nine must start nothing, and the tenth must start the panel, which pins the
        // threshold at exactly ten in both directions.
        for (int tap = 1; tap < 10; tap++) {
            page.findViewById(R.id.logo_about).performClick();
        }
        assertNull(shadowOf(page).getNextStartedActivity());
        page.findViewById(R.id.logo_about).performClick();
        Intent panel = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityGravityPanel.class.getName(), panel.getComponent().getClassName());
    }

    @Test
    public void adPanelShowsTheGravityCacheAndCleansItUp() {
        // Two ids and a counter of 3 are stored before the panel is built, so the state text it
        // writes at creation already reflects them.
        PreferencesManager.setGravityCacheIds(app, Arrays.asList("creative-a", "creative-b"));
        PreferencesManager.setGravityFrequencyCapCounter(app, 3);
        ActivityGravityPanel panel = Robolectric.buildActivity(ActivityGravityPanel.class,
                new Intent(app, ActivityGravityPanel.class)).setup().get();
        TextView state = (TextView) panel.findViewById(R.id.textViewGravityState);
        // The state text gives the count and then each id on its own line, indented by two spaces.
        assertTrue(state.getText().toString().contains("Cached creatives: 2\n  creative-a"));

        ((Switch) panel.findViewById(R.id.switchLogAds)).setChecked(true);
        assertTrue(AdTestingRuntimeVariablesUtility.AdCallLogger.logAds);

        // Clean-up must empty both the id list and the counter and rewrite the same TextView,
        // which is why the view captured earlier now reads a count of 0.
        panel.findViewById(R.id.buttonGravityCleanUp).performClick();
        assertEquals(0, PreferencesManager.getGravityCacheIds(app).size());
        assertEquals(0, PreferencesManager.getGravityFrequencyCapCounter(app));
        assertTrue(state.getText().toString().contains("Cached creatives: 0"));
        // The flag is static, so it is switched back off for the tests that run after this one.
        AdTestingRuntimeVariablesUtility.AdCallLogger.logAds = false;
    }

    @Test
    public void legalRowsOpenTheConfigsPagesUnderTheirTitles() {
        FragmentSettings about = SettingsTest.open("about");
        // All three rows are clicked on the same fragment; each helper call reads the intent right
        // after its own click, so every assertion sees that row's intent.
        assertLegalPage(about, R.string.preference_key_privacy_notice, "Privacy Policy", "http://www.news.example/privacy/");
        assertLegalPage(about, R.string.preference_key_ad_choices, "Ad Choices", "http://www.news.example/adchoices/");
        assertLegalPage(about, R.string.preference_key_terms_of_service, "Terms of Service", "http://www.news.example/terms/");
    }

    /**
     * Checks that the title travels as the StringTags.TITLE extra, then builds the page from that
     * intent and checks both its header text and the URL its WebView loaded last.
     */
    private void assertLegalPage(FragmentSettings about, int keyRes, String title, String url) {
        SettingsTest.clickRow(about, app.getString(keyRes));
        Intent intent = shadowOf(about.getActivity()).getNextStartedActivity();
        assertEquals(title, intent.getStringExtra(StringTags.TITLE));
        ActivityLawyerese page = Robolectric.buildActivity(ActivityLawyerese.class, intent).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.textViewSectionHeaderPrimary)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_lawyerese)).getLastLoadedUrl());
    }
}
