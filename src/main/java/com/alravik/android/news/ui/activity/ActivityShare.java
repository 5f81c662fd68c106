/*
 * Shows a "Share via..." dialog that lists every activity accepting a plain-text ACTION_SEND. When
 * the caller asks for it, the list is narrowed to activities whose class name contains "tweet" or
 * "twitter". onCreate reads the subject, body, Twitter text and type from the launching intent's
 * extras, queries the package manager and builds the list dialog. Tapping an entry builds a
 * targeted intent from those stored strings, records an analytics action and finishes. Cancelling
 * the dialog or pausing the activity also dismisses it and finishes, so the activity never
 * outlives its dialog.
 */
package com.alravik.android.news.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.ShareIntentListAdapter;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityShare extends BaseActivity {

    /**
     * Backs the dialog's list, and click positions index straight into it, so it must stay the
     * same list that is handed to the adapter in onCreate.
     */
    private List<ResolveInfo> resInfoList;
    private ShareIntentListAdapter mAdapter;
    private ListView listView;
    private boolean isFromVideoPlaylist = false;
    private String subjectText, bodyText, typeText, twitterText;
    private Dialog dialog;
    private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            ResolveInfo info = resInfoList.get(position);
            // Lowercased with Locale.US so the substring test in isTweetish behaves the same under
            // every device locale.
            String activityName = info.activityInfo.name.toLowerCase(Locale.US);
            String packageName = info.activityInfo.packageName;
            Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            targetedShareIntent.setType("text/plain");
            // Twitter-like targets get only the Twitter text and no subject, while every other
            // target gets the body and the subject.
            if (isTweetish(activityName)) {
                targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        twitterText);
            } else {
                targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
                targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        subjectText);
            }
            // Setting the component sends the intent directly to the chosen activity instead of
            // through the system chooser.
            targetedShareIntent.setClassName(packageName, info.activityInfo.name);
            // Playlist shares are logged as "share|<package>|playlistvideo"; all others are logged
            // as "share|<type>|<package>", built from the TEXT_TYPE extra.
            if (isFromVideoPlaylist) {
                OmnitureTracker.trackAction("share|" + packageName + "|playlistvideo",
                        null, getApplicationContext());
            } else {
                OmnitureTracker.trackAction(
                        "share|" + typeText + "|" + packageName, null,
                        getApplicationContext());
            }
            startActivity(targetedShareIntent);
            // The dialog is dismissed before finish so it is not left attached to a finishing
            // activity.
            dialog.dismiss();
            ActivityShare.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getActionBar() != null) {
            getActionBar().hide();
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // When this flag is true, only Twitter-like share targets are offered.
        boolean twitterOnly = extras.getBoolean(StringTags.GENERIC_BOOLEAN);
        subjectText = extras.getString(android.content.Intent.EXTRA_SUBJECT);
        bodyText = extras.getString(android.content.Intent.EXTRA_TEXT);
        twitterText = extras.getString("android.intent.extra.TEXT_TWITTER");
        typeText = extras.getString("android.intent.extra.TEXT_TYPE");
        isFromVideoPlaylist = extras.getBoolean(StringTags.VIDEO_PLAYLIST_SHARE, false);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The query uses the same action and MIME type as the targeted intent built on click, so
        // each listed activity can receive it.
        resInfoList = getPackageManager().queryIntentActivities(shareIntent, 0);
        ArrayList<ResolveInfo> newResInfoList = new ArrayList<ResolveInfo>();
        // If no activity name matches, the list ends up empty and the dialog shows no entries.
        if (twitterOnly) {
            for (ResolveInfo ri : resInfoList) {
                String activityName = ri.activityInfo.name.toLowerCase(Locale.US);
                if (isTweetish(activityName)) {
                    newResInfoList.add(ri);
                }
            }
            resInfoList = newResInfoList;
        }
        mAdapter = new ShareIntentListAdapter(this, resInfoList);
        View root = getLayoutInflater().inflate(R.layout.share_item_list_view, null);
        listView = (ListView) root.findViewById(R.id.share_item_list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(listViewOnItemClickListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Back or a tap outside the dialog cancels it, which also ends the activity.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface d) {
                d.dismiss();
                ActivityShare.this.finish();
            }
        });

        builder.setView(root);
        builder.setTitle("Share via...");
        dialog = builder.create();
        dialog.show();

    }

    /**
     * Close the dialog and finish when onPause occurs.
     */
    @Override
    public void onPause() {
        // Because the activity finishes here, leaving the screen with the dialog open abandons the
        // share.
        super.onPause();
        dialog.dismiss();
        this.finish();
    }

    /**
     * Expects an already lowercased name; for example "com.x.TweetComposer" lowercases to a string
     * containing "tweet" and returns true.
     */
    private boolean isTweetish(String activityName) {
        return (activityName.contains("tweet") || activityName.contains("twitter"));
    }

    @Override
    protected boolean getSmallNormalPortraitOnly() {
        return false;
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }
}
