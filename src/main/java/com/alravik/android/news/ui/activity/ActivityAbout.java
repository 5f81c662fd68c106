package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;

import java.util.Calendar;

public class ActivityAbout extends SettingsActivity {

    /**
     * The tenth tap starts ActivityGravityPanel, and each later tap starts it again because
     * clickCounter only ever increases.
     */
    private static final int CLICKS_FOR_PRIZE = 10;

    /**
     * Taps counted on this activity instance; a recreated instance starts again at zero.
     */
    private int clickCounter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before displayAppInfo because it looks views up by id.
        setContentView(R.layout.activity_about);
        displayAppInfo();
    }


    @Override
    public ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.SETTINGS;
    }

    public void displayAppInfo(){
    	TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
    	TextView textViewCopywrite = (TextView) findViewById(R.id.textViewCopywrite);

        ImageView logo = (ImageView) findViewById(R.id.logo_about);
        // The listener is only attached on API 19 and later, so on older devices logo taps do
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // repeated taps on the logo open the hidden gravity panel
            logo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    clickCounter++;

                    if (clickCounter >= CLICKS_FOR_PRIZE) {
                        Intent intent = new Intent(getApplicationContext(), ActivityGravityPanel.class);
                        // SINGLE_TOP makes extra taps reuse the panel if it is already on top of
                        // the task instead of stacking new copies.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
            });
        }

        String copyright = getResources().getString(R.string.version_description_label);
        String version = getResources().getString(R.string.version);
        
        // Shown as the version if the package manager cannot find this package.
        String versionName = "(error)";
        try {
        	versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {};

        // The [YEAR] placeholder in the label is replaced with the year from the device calendar.
        copyright = copyright.replace("[YEAR]", Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));
        version = version.replace("[VERSION]", versionName);
        
        
		textViewVersion.setText(version);
        textViewCopywrite.setText(copyright);

    }

}
