/*
 * Handles Urban Airship push events for the app: an arriving push is only logged, and an opened
 * notification is reported to analytics and, when its payload carries a numeric article id, opens
 * ActivityBreakingNews for that article. onNotificationOpened returns true only when it has
 * started that activity itself; returning false leaves the launch to the library.
 */
package com.alravik.android.news.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityBreakingNews;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

/**
 * Urban Airship's receiver for the app's pushes (MyApplication.getIntentReceiver). Opening a
 * breaking-news alert that names a story opens that story; any other alert opens the app.
 */
public class PushIntentReceiver extends BaseIntentReceiver {

    private static final String LOG_TAG = PushIntentReceiver.class.getSimpleName();

    /**
     * The push payload's key for the story an alert is about.
     */
    public static final String EXTRA_ARTICLE_ID = "articleId";

    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) {
        Log.d(LOG_TAG, "Push received: " + message.getAlert());
    }

    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
        // -1 when the payload has no article id or its value is not a number, such as "abc".
        long articleId = parseArticleId(message.getPushBundle().getString(EXTRA_ARTICLE_ID));
        AnalyticsUtility.trackPushAlertLaunch(message.getSendId(), articleId,
                !PreferencesManager.hasShownPushNotificationDialog(context));
        AnalyticsUtility.trackBreakingNews(message.getAlert(), context);
        // Analytics is recorded before this check, so alerts without an article are tracked as
        // well.
        if (articleId == -1) {
            return false;
        }
        Intent intent = new Intent(context, ActivityBreakingNews.class);
        intent.putExtra(StringTags.ARTICLE_ID, articleId);
        intent.putExtra(StringTags.IS_BREAKING_NEWS, true);
        // A receiver's context is not an activity, so starting one from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    private static long parseArticleId(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
