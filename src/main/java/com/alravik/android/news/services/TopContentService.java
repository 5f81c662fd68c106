/*
 * Posts one wearable notification per trending text article and schedules itself to run daily at
 * the user's morning and evening times. Each run checks that background data is allowed and a
 * network is active, then loads trending articles and clears this app's current notifications. A
 * new thread then downloads one background image from the first article and posts a grouped
 * notification for every article, each with READ and SAVE actions. READ opens the breaking-news
 * activity for the article, and SAVE sends an ADD request to SavedArticlesService. setServiceAlarm
 * turns the two daily alarms on or off, and the span helpers build each notification's coloured
 * section title.
 */
package com.alravik.android.news.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.alravik.android.content.CachingImageLoader;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.impl.ContentItems;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.SavedArticles;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityBreakingNews;
import com.alravik.android.news.utils.NewsUiHelper;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.utils.MinimogrifierUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TopContentService extends IntentService{
    /**
     * Passed to the headline filter, and each item that passes is cast to Article below.
     */
    public static final Content.ContentType[] CONTENT_ALLOWED_TYPES = {Content.ContentType.TEXT};
    private static final String TAG = "TopContentService";
    /**
     * Base for PendingIntent request codes: adding the article index gives each notification's
     * actions their own PendingIntent.
     */
    private static final int NOTIFICATION_ID_CONSTANT = 234578;
    private static final String TOP_ARTICLES_GROUP_KEY = "top_articles_group_key";

    private CachingImageLoader imageLoader;

    public TopContentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean enableWearNotifications = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A run needs both the background data setting and an active network, and otherwise does
        // nothing, so earlier notifications stay.
        if (cm.getBackgroundDataSetting() && cm.getActiveNetworkInfo() != null) enableWearNotifications = true;

        if(enableWearNotifications) {
            NewsContent.loadTrendingArticles(UrlProducer.produceUsatTrendingUrl(getApplicationContext()), ContentRetriever.CachePolicy.STRICT_FRESHNESS, new ContentRetrievalListener<ContentItems>() {
                @Override
                public void onResponse(ContentItems data) {
                    List<Content> headlineListFiltered = NewsUiHelper.filterHeadlines(data.getContents(), CONTENT_ALLOWED_TYPES);
                    final ArrayList<Article> articles = new ArrayList<>();
                    for (Content content : headlineListFiltered) {
                        articles.add((Article)content);
                    }
                    // This app's existing notifications are cancelled before the new batch, even
                    // if the batch turns out to be empty.
                    NotificationManagerCompat.from(getApplicationContext()).cancelAll();

                    Runnable backgroundImagesProcessor = new Runnable() {
                        @Override
                        public void run() {
                            // The download blocks, so it runs on a new thread. If it fails the
                            // bitmap stays null, and the notifications are still posted without a
                            // background.
                            Bitmap backgroundBitmap = null;
                            List<Notification> notificationList = new ArrayList<>();
                            if (articles.isEmpty()) return;

                            try {
                                // One image serves as the background for every notification: the
                                // first article's first asset at 4:3, resized to 640 by 400.
                                URL backgroundUrl = new URL(MinimogrifierUtils.produceImageResizerUrl(NewsUiHelper.get4x3ImageUrl(articles.get(0).getFirstAsset()), 640, 400));
                                HttpURLConnection connection = null;
                                try {
                                    connection = (HttpURLConnection) backgroundUrl.openConnection();
                                    connection.setDoInput(true);
                                    connection.connect();
                                    InputStream input = connection.getInputStream();
                                    backgroundBitmap = BitmapFactory.decodeStream(input);
                                    input.close();
                                } catch(IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (connection != null) connection.disconnect();
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            // Notifications are built from the last article to the first, and each
                            // one gets its article's own index for its request codes.
                            for(int i = articles.size() - 1; i >= 0; i--) {
                                notificationList.add(createWearableNotification(articles.get(i), i, backgroundBitmap));
                            }

                            for(Notification notification: notificationList) {
                                // The notification id is the position in the reversed list plus
                                // one, so with three articles the third article gets id 1 and the
                                // first gets id 3.
                                NotificationManagerCompat.from(getApplicationContext()).notify(notificationList.indexOf(notification) + 1, notification);
                            }
                        }
                    };
                    new Thread(backgroundImagesProcessor).start();
                }

                @Override
                public void onError(Exception ex) {
                    //TODO post a wear notification
                }
            });
        }
    }
    
    /**
     * Request codes 0 and 1 make two separate PendingIntents for the same service intent, so
     * morning and evening can be scheduled or cancelled on their own.
     */
    public static void setServiceAlarm(Context context, boolean isOn) {
        Intent serviceIntent = new Intent(context, TopContentService.class);
        PendingIntent pendingIntentMorning = PendingIntent.getService(context, 0, serviceIntent, 0);
        PendingIntent pendingIntentEvening = PendingIntent.getService(context, 1, serviceIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (isOn) {
            // The stored times are full instants, and the loops below move each one forward in
            // whole days. For example, a morning time of 7:00 three days ago, checked at 9:00
            // today, gains four days and first fires at 7:00 tomorrow.
            long morningAlarmTime = PreferencesManager.getWearNotificationMorningPref(context);
            long eveningAlarmTime = PreferencesManager.getWearNotificationEveningPref(context) ;

            //if user wants MORNING notification on, set the Alarm
            if (PreferencesManager.getWearNotificationMorningActivePref(context)) {
                // Whole days are added until the start is no longer in the past, so AlarmManager
                // does not fire at once.
                long dayDiff=0;
                //if morning has passed, start alarm tomorrow
                while (morningAlarmTime + dayDiff < Calendar.getInstance().getTimeInMillis())
                    dayDiff += AlarmManager.INTERVAL_DAY;
                // Repeat daily at the preferred morning time
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        morningAlarmTime + dayDiff,
                        AlarmManager.INTERVAL_DAY, pendingIntentMorning);
            } else {
                // Cancelling the PendingIntent itself as well as the alarm means a later
                // getService call creates a new one.
                alarmManager.cancel(pendingIntentMorning);
                pendingIntentMorning.cancel();
            }

            //if user wants EVENING notification on, set the Alarm
            if ( PreferencesManager.getWearNotificationEveningActivePref(context)) {
                //if evening has passed, start alarm tomorrow
                long dayDiff=0;
                // This uses the same whole-day rollover as the morning alarm.
                while (eveningAlarmTime + dayDiff < Calendar.getInstance().getTimeInMillis())
                    dayDiff += AlarmManager.INTERVAL_DAY;
                // Repeat daily at the preferred evening time
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        eveningAlarmTime + dayDiff,
                        AlarmManager.INTERVAL_DAY, pendingIntentEvening);
            } else {
                alarmManager.cancel(pendingIntentEvening);
                pendingIntentEvening.cancel();
            }

        } else {
            // Cancel any existing alarms

            alarmManager.cancel(pendingIntentMorning);
            alarmManager.cancel(pendingIntentEvening);
            pendingIntentMorning.cancel();
            pendingIntentEvening.cancel();

        }
    }

    /**
     * Builds one article's notification. The index keeps the READ and SAVE PendingIntents of
     * different articles apart, and FLAG_UPDATE_CURRENT refreshes their extras when a later run
     * reuses a code.
     */
    private Notification createWearableNotification(Article article, int index, Bitmap backgroundImage) {
        Intent readIntent = new Intent(getApplicationContext(), ActivityBreakingNews.class);
        readIntent.putExtra(StringTags.ARTICLE_ID, article.getId());
        PendingIntent readPendingIntent = PendingIntent.getActivity(getApplicationContext(),NOTIFICATION_ID_CONSTANT + index, readIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent saveIntent = new Intent(getApplicationContext(), SavedArticlesService.class);
        saveIntent.putExtra(StringTags.ARTICLE_ID, article.getId());
        // The save request carries a one-article set under the extra keys SavedArticlesService
        // reads, with type ADD, so tapping SAVE merges the article into the stored list if the
        // size limit allows.
        SavedArticles addToSavedArticles = SavedArticles.getInstance();
        addToSavedArticles.put(article.getId(), article);
        saveIntent.putExtra("SAVED_ARTICLES_TAG_ARRAY_NAME", addToSavedArticles);
        saveIntent.putExtra("SAVED_ARTICLES_TAG_FILE_NAME", UrlProducer.getSavedArticlesFilePath(getApplicationContext()));
        saveIntent.putExtra("SAVED_ARTICLES_SAVE_TYPE", SavedArticlesService.SaveType.ADD);
        saveIntent.putExtra("articleTitle", article.getTitle());
        saveIntent.putExtra("imageUrl", MinimogrifierUtils.produceImageResizerUrl(NewsUiHelper.get4x3ImageUrl(article.getFirstAsset()), 640, 400));
        // It can share the READ action's request code because one is an activity PendingIntent and
        // the other a service PendingIntent.
        PendingIntent savePendingIntent = PendingIntent.getService(getApplicationContext(), NOTIFICATION_ID_CONSTANT + index, saveIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Black is kept when the section's colour resource cannot be found.
        int navigationSectionColor = Color.BLACK;
        SectionEnum articleSection = SectionEnum.toUpperCaseValueOf(article.getSection(), getApplicationContext());
        int navSectionColorResId = articleSection.getNavVerticalLineDividerColor();
        try {
            navigationSectionColor = getResources().getColor(navSectionColorResId);
        } catch (Resources.NotFoundException e) { // NO COLOR AVAILABLE
        }

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().setBackground(backgroundImage);

        // Grouping under one key lets the notifications show as a stack, and the title is the
        // upper-cased section name in the section's colour.
        Notification backgroundNotification = new NotificationCompat.Builder(getApplicationContext())
                .addAction(R.drawable.action_open, "READ", readPendingIntent)
                .addAction(R.drawable.action_save, "SAVE", savePendingIntent)
                .extend(wearableExtender).setGroup(TOP_ARTICLES_GROUP_KEY).setContentText(article.getTitle())
                .setContentTitle(createSectionHeader(navigationSectionColor, article.getSection().toUpperCase())).build();

        return backgroundNotification;
    }

    /**
     * Wraps all the given pieces in a single foreground colour span.
     */
    private CharSequence createSectionHeader(int sectionColor, CharSequence... content) {
        return apply(content, new ForegroundColorSpan(sectionColor));
    }

    /**
     * Marks each span at position 0, appends the content, then stretches the spans over all of it,
     * so with "SPORTS" each span ends up covering 0 to 6.
     */
    private static CharSequence apply(CharSequence[] content, Object... tags) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        openTags(text, tags);
        for (CharSequence item : content) {
            text.append(item);
        }
        closeTags(text, tags);
        return text;
    }

    private static void openTags(Spannable text, Object[] tags) {
        for (Object tag : tags) {
            // A zero-length mark at the start records where each span begins before any text
            // exists.
            text.setSpan(tag, 0, 0, Spannable.SPAN_MARK_MARK);
        }
    }

    private static void closeTags(Spannable text, Object[] tags) {
        int len = text.length();
        for (Object tag : tags) {
            // Empty content would leave a zero-length span, so the span is removed instead.
            if (len > 0) {
                text.setSpan(tag, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                text.removeSpan(tag);
            }
        }
    }


    // Adds the given time offset to the start of today
    public static long timeCal( Long alarmTime ) {
        // For example, an offset of 27,000,000 ms (7 h 30 min) returns 7:30 today in the default
        // time zone, because the calendar is first reset to local midnight.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Log.i("Tamsin",""+alarmTime);

        return alarmTime+cal.getTimeInMillis();
    }


}
