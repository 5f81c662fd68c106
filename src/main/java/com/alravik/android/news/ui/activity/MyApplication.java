/*
 * Sets up process-wide services once, when Android creates the Application and before any activity
 * runs. It initializes news content and the content and image retrievers, starts Urban Airship
 * push with user notifications turned on, sets custom tags, and then starts comScore tracking with
 * keys from string resources.
 */
package com.alravik.android.news.ui.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.res.Resources;

import com.comscore.analytics.Census;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.ImageRetriever;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.R;
import com.alravik.android.news.receiver.PushIntentReceiver;
import com.alravik.android.news.utils.AlertsHelper;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NewsContent.init();

        // the Application instance is initialized first
        // Initialize Content Retrievers here
        ContentRetriever.init(getApplicationContext(),
                getApplicationContext().getResources().getBoolean(R.bool.screen_at_least_large),
                4);

        ImageRetriever.init(getApplicationContext());


        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
        // Forces production mode whatever the loaded default options say.
        options.inProduction = true;

        // UAirship.shared() below only works after takeOff, so this call must come first.
        UAirship.takeOff(this, options);
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        // fill in custom urbanairship tags based on what is available (ClientApp Info)
        AlertsHelper.setSystemTags();

        // comscore
        Resources res = getApplicationContext().getResources();
        Census.getInstance().notifyStart(getApplicationContext(),
                                         res.getString(R.string.ComScore_CustomerId),
                                         res.getString(R.string.ComScore_PublisherSecret));
    }

    /**
     * Names the receiver class for push intents; a subclass can override it to supply its own.
     */
    protected Class<? extends BroadcastReceiver> getIntentReceiver(){
        return PushIntentReceiver.class;
    }

}
