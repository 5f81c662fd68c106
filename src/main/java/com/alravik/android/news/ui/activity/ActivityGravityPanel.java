/*
 * Debug screen for the gravity ad code: showGravityState reads from PreferencesManager the stored
 * creative ids, each one's download status, percent and size, and the frequency-cap values, and
 * writes them into one text view. The switch reads and writes the static AdCallLogger.logAds flag
 * directly, and this class writes no preference for it. The clean-up button calls
 * GravityWell.cleanUp and then reads the state again.
 */
package com.alravik.android.news.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alravik.android.ads.GravityWell;
import com.alravik.android.ads.support.AdTestingRuntimeVariablesUtility;
import com.alravik.android.content.utils.prefs.PreferencesManager;
import com.alravik.android.news.R;

import java.util.List;

/**
 * Hidden ad panel opened by ten taps on the About logo. It shows what the gravity (high-impact) ad
 * code keeps: the cached creative ids with their download state and the frequency cap, and the
 * ad-call logging switch. Its button runs GravityWell's clean-up.
 */
public class ActivityGravityPanel extends Activity {

    private TextView textViewGravityState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gravity_panel);
        textViewGravityState = (TextView) findViewById(R.id.textViewGravityState);

        Switch logAds = (Switch) findViewById(R.id.switchLogAds);
        // The current value is applied before the listener is attached, so this setChecked does
        // not write the flag back.
        logAds.setChecked(AdTestingRuntimeVariablesUtility.AdCallLogger.logAds);
        logAds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AdTestingRuntimeVariablesUtility.AdCallLogger.logAds = isChecked;
            }
        });

        Button cleanUp = (Button) findViewById(R.id.buttonGravityCleanUp);
        cleanUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GravityWell.cleanUp(getApplicationContext(), true);
                // Read again so the panel shows what the clean-up left behind.
                showGravityState();
            }
        });

        // Initial fill; the text is refreshed only here and after a clean-up.
        showGravityState();
    }

    private void showGravityState() {
        StringBuilder state = new StringBuilder();
        // With no cached ids, only the line "Cached creatives: 0" is written before the cap
        // values.
        List<String> cacheIds = PreferencesManager.getGravityCacheIds(this);
        state.append("Cached creatives: ").append(cacheIds.size()).append('\n');
        for (String cacheId : cacheIds) {
            // Each id gets one indented line in the form "id: status, percent%, size bytes", every
            // value read per id.
            state.append("  ").append(cacheId)
                    .append(": ").append(PreferencesManager.getGravityDownloadStatus(this, cacheId))
                    .append(", ").append(PreferencesManager.getGravityDownloadPercent(this, cacheId)).append("%")
                    .append(", ").append(PreferencesManager.getGravityDownloadSize(this, cacheId)).append(" bytes\n");
        }
        // The cap values are printed as PreferencesManager returns them, with no formatting; the
        // period end is not turned into a date.
        state.append("Frequency cap: ").append(PreferencesManager.getGravityFrequencyCap(this)).append('\n');
        state.append("Shown this period: ").append(PreferencesManager.getGravityFrequencyCapCounter(this)).append('\n');
        state.append("Period (minutes): ").append(PreferencesManager.getGravityFrequencyCapExpiration(this)).append('\n');
        state.append("Period ends: ").append(PreferencesManager.getGravityFrequencyCapExpirationTimestamp(this)).append('\n');
        state.append("Capped creative: ").append(PreferencesManager.getGravityFrequencyCapCacheId(this)).append('\n');
        state.append("Last config check: ").append(PreferencesManager.getGravityLastConfigCheck(this));
        textViewGravityState.setText(state);
    }
}
