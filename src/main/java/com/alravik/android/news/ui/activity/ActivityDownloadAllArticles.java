/*
 * Lets the user download content for every navigation module for offline reading and shows the
 * progress. The download button cancels any running AllArticlesDownloader, creates a new one over
 * all modules and starts it through a Handler post. The downloader reports to
 * DownloadProgressListener, which turns its counts into a bar fraction and a message. On finish or
 * error the listener resets the screen and detaches the downloader; on finish it also records the
 * completion time. The downloader lives in a static field so it outlasts this activity: onStop
 * detaches the listener, and onStart reattaches it and restores the loading state. Views are
 * looked up in onStart, so updateDisplayState must not run before it.
 */
package com.alravik.android.news.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Screen to handle downloading all the content for articles in the app
 */
public class ActivityDownloadAllArticles extends SettingsActivity{

    private static final String LOG_TAG = ActivityDownloadAllArticles.class.getSimpleName();
    private Navigation mainNavStructure;
    private DownloadProgressListener progressListener;

    private TextView textViewProgress;
    private Button buttonDownloadAllArticles;
    private Button buttonCancel;
    private ProgressBar progressBarDownloadAllArticles;

    /**
     * Static so a running download is shared with, and restored by, any later instance of this
     * screen.
     */
    private static AllArticlesDownloader activeDownloader;
    private static final int DISPLAY_STATE_INIT = 0;
    private static final int DISPLAY_STATE_LOADING = 1;
    /**
     * -1 matches neither state, so the first updateDisplayState call always applies the
     * visibilities.
     */
    private int currentDisplayState = -1;
    private TextView lastUpdatedView;
    private String lastUpdatedDate;

    private Handler handler;
    private Runnable runnable;

	/**
	 * Wall-clock times used only for the debug log of the total download duration.
	 */
	private long singleBeforeMillis;
	private long singleAfterMillis;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_all_articles);

        mainNavStructure = NewsContent.getNavigation(getApplicationContext(), R.raw.nav_config, null);

        // With base and extraSteps both 1, progress becomes (1 + done) / (1 + total). With 9
        // modules, the bar goes from 1/10 = 0.1 at the first report to 10/10 = 1.0 at the last.
        progressListener = new DownloadProgressListener(1, 1);

        handler = new Handler();
        
        TextView sectionTextView = (TextView) findViewById(R.id.textViewSectionHeaderPrimary);

        sectionTextView.setText(getResources().getString(R.string.menu_download_articles));
    }

    private void displayLastUpdated(String lastUpdatedDate) {

        // Requires lastUpdatedView, which is only assigned in onStart.
        lastUpdatedView.setText("Last updated: " + lastUpdatedDate);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching stops callbacks from touching this stopped screen's views while the download
        // keeps running.
        if (activeDownloader != null)
            activeDownloader.setProgressListener(null);
        // Drops a start that was posted but has not yet run.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onStart() {
        super.onStart();

        progressBarDownloadAllArticles = (ProgressBar) findViewById(R.id.progressBarDownloadAllArticles);
        textViewProgress = (TextView) findViewById(R.id.textViewProgress);
        buttonDownloadAllArticles = (Button) findViewById(R.id.buttonDownloadAllArticles);
        buttonCancel = (Button) findViewById(R.id.buttonCancelDownloadAllArticles);
        lastUpdatedView = (TextView) findViewById(R.id.downloadAllLastUpdated);
        buttonDownloadAllArticles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v)
            {
                OmnitureTracker.trackAction("downloadallarticles", null, getApplicationContext());
                List<? extends NavModule> mainNavSections = mainNavStructure.getAllModules();
                // Any previous download is cancelled before its reference is replaced.
                if(activeDownloader != null) {
                    activeDownloader.cancel();
                }
                activeDownloader = new AllArticlesDownloader(getApplicationContext(), mainNavSections, progressListener);

                updateDisplayState(DISPLAY_STATE_LOADING,0,null);

                singleBeforeMillis = System.currentTimeMillis();

                // The start runs on a later pass of this thread's message loop, after the loading
                // state has been shown.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Reads the static field when it runs, not the downloader created in the
                        // click.
                        activeDownloader.start();
                    }
                };
                handler.post(runnable);

            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeDownloader != null) {
                    activeDownloader.cancel();
                    activeDownloader = null;
                }

                updateDisplayState(DISPLAY_STATE_INIT,0,null);
            }
        });

        // The time is stored as an already formatted string, so it is shown as-is.
        lastUpdatedDate = PreferencesManager.getLastDownloadAllTime(getApplicationContext());

        if (lastUpdatedDate != null) {
            displayLastUpdated(lastUpdatedDate);
        }

        // A download left over from an earlier instance: the loading state is shown with the
        // initializing text until the next progress callback arrives.
        if(activeDownloader != null) {
            updateDisplayState(DISPLAY_STATE_LOADING,0,null);
            activeDownloader.setProgressListener(progressListener);
        }
        
        AnalyticsUtility.trackSettings("offlinereading", getApplicationContext());
    }

    private void updateDisplayState(int newState, float progress, String progressMessage) {
        // Visibilities change only on a state change, but the bar and message are refreshed on
        // every call made while loading.
        if(newState != currentDisplayState) {
            currentDisplayState = newState;
            if(currentDisplayState == DISPLAY_STATE_LOADING) {
                buttonDownloadAllArticles.setVisibility(View.INVISIBLE);
                progressBarDownloadAllArticles.setVisibility(View.VISIBLE);
                buttonCancel.setVisibility(View.VISIBLE);
                textViewProgress.setVisibility(View.VISIBLE);
                lastUpdatedView.setVisibility(View.INVISIBLE);
            } else {
                buttonDownloadAllArticles.setVisibility(View.VISIBLE);
                lastUpdatedView.setVisibility(View.VISIBLE);
                progressBarDownloadAllArticles.setVisibility(View.INVISIBLE);
                buttonCancel.setVisibility(View.INVISIBLE);
                textViewProgress.setVisibility(View.INVISIBLE);
            }
        }

        if(currentDisplayState == DISPLAY_STATE_LOADING){
            // Scales the 0 to 1 fraction to the bar's range; for example, with max 100, a fraction
            // of 0.37 sets 37.
            progressBarDownloadAllArticles.setProgress(Math.round(progressBarDownloadAllArticles.getMax() * progress));
            // A null message shows the initializing text.
            textViewProgress.setText(progressMessage == null ? getString(R.string.download_all_articles_initializing) : progressMessage);

        }
    }

    /**
     * Clearing the static reference stops a later onStart from restoring the loading state.
     */
    private void disconnectDownloader() {
        if(activeDownloader != null)
            activeDownloader.setProgressListener(null);
        activeDownloader = null;
    }

    /**
     * Handler class to manage progress updates from download all articles processing
     */
    class DownloadProgressListener implements AllArticlesDownloader.DownloadProgress {
        /**
         * Units of work counted as already done before the first module.
         */
        private int base;
        /**
         * Units of work added to the downloader's total so the fraction stays at or below 1.
         */
        private int extraSteps;

        /**
         * Create DownloadProgressListener
         * @param base base units of work
         * @param extraSteps number of extra units of work
         */
        public DownloadProgressListener(int base, int extraSteps) {
            this.base = base;
            this.extraSteps = extraSteps;
        }
        
        @Override
        public void onProgress(AllArticlesDownloader source, int progress, int total, NavModule module) {
            // The message is built from a template using the module's and its parent section's
            // display names, so the module must have a parent.
            String msg = getApplicationContext().getString(R.string.progress_update_string)
                    .replace("[SECTION]", module.getParent().getDisplayName())
                    .replace("[MODULE]", module.getDisplayName());

            // For example, with progress 2 of total 4: (1 + 2) / (1 + 4) = 0.6.
            float progressPercentage = (float)(base + progress)/(float)(extraSteps + total);
            Log.d(LOG_TAG + "_Progress_Update", msg + ", " + progressPercentage);

            updateDisplayState(DISPLAY_STATE_LOADING,progressPercentage,msg);
        }

        @Override
        public void onFinish(AllArticlesDownloader source, Exception lastError) {
            // manage all the updates
        	DateFormat inFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

        	// The completion time is recorded even when lastError is set.
        	lastUpdatedDate = inFormat.format(new Date());
            PreferencesManager.setLastDownloadAllTime(getApplicationContext(), lastUpdatedDate);
            displayLastUpdated(lastUpdatedDate);


            // A failure during the run shows the download-failures dialog, and the completion
            // toast below still appears.
            if(lastError != null) {
                showErrorDialogWithException(new Exception(StringTags.DOWNLOAD_FAILURES), true, false,false, false);
            }

            Toast.makeText(ActivityDownloadAllArticles.this,R.string.download_all_articles_complete,Toast.LENGTH_LONG).show();
            updateDisplayState(DISPLAY_STATE_INIT,0,null);

            disconnectDownloader();
            
            singleAfterMillis = System.currentTimeMillis();
            // Dividing by 1000D gives seconds with a fractional part.
            Log.d(LOG_TAG + "_All_Articles_Stats", "All took about " + ((singleAfterMillis - singleBeforeMillis)/1000D) + " seconds.");
        }

        @Override
        public void onError(AllArticlesDownloader source, Exception error) {
            // On error the last-updated time is left unchanged.
            showErrorDialogWithException(error, true, false, false, false);

            updateDisplayState(DISPLAY_STATE_INIT,0,null);
            disconnectDownloader();
        }
    }

}
