/*
 * Shows one league's scores in a grid, alongside a progress view and a no-games view, and tracks a
 * load status that decides which view is shown and whether a fetch runs. Callers set the activity,
 * URL, league and box listener, ideally before the view is attached. onAttachedToWindow builds the
 * adapter, finds the child views and starts a fetch if one was pending or had failed. Fetches go
 * through UsatContent and report to a listener that stores the data and switches views. Detaching
 * cancels any request in flight and marks the status Error, so the next attach retries.
 */
package com.alravik.android.news.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.NativeScoresAdapter;
import com.alravik.android.news.utils.UrlProducer;

public class NativeScoresPage extends RelativeLayout
{
    public enum Status { Idle, Loading, Ready, Error }

    /**
     * Starts Idle. loadContent and refreshContent check it before fetching, and onAttachedToWindow
     * uses it to set the first visibility.
     */
    private Status status = Status.Idle;
    private Activity activity;
    private NativeScores content;
    private String contentUrl;
    private String league;
    private NativeScoresAdapter adapter;
    private CancelableRequest activeScoresRequest;
    private ContentRetrievalListener<NativeScores> networkListener;
    private NativeScoresAdapter.BoxScoreListener boxListener;

    private View viewLoading, viewNoGames;
    private GridView viewList;

    /**
     * Stays false until onAttachedToWindow has found the child views; before that, the show
     * methods change nothing and fetchContent only records Loading.
     */
    private boolean viewLoaded;

    public NativeScoresPage(Context context) {
        super(context);
    }
    public NativeScoresPage(Context context, AttributeSet attrs) { super(context, attrs); }
    public NativeScoresPage(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setContentUrl(String url) {
        contentUrl = url;
    }

    public void setLeague(String currentLeague) {
        league = currentLeague;
    }

    public void setBoxListener(NativeScoresAdapter.BoxScoreListener listener) {
        boxListener = listener;
        // If the page is already attached, the live adapter gets the listener now; otherwise
        // onAttachedToWindow passes it on.
        if(adapter != null) adapter.setBoxListener(boxListener);
    }

    public void setData(NativeScores data, String currentLeague, String url) {
        setLeague(currentLeague);
        content = data;
        contentUrl = url;
        // A null result is treated as a failed load, so the no-games view is shown in place of the
        // grid.
        if(data == null) {
            status = Status.Error;
            showError();
        }
        else {
            status = Status.Ready;
            // Before attach the adapter is null; the content is kept and given to the new adapter
            // in onAttachedToWindow.
            if (adapter != null) adapter.setLeagueGames(data, currentLeague);
            showContent();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(activeScoresRequest != null) {
            activeScoresRequest.cancel();
            activeScoresRequest = null;
            // Setting Error makes the next attach, or the next loadContent call, fetch again.
            status = Status.Error;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        createListener();

        int numOfColumns = getContext().getResources().getInteger(R.integer.nativeScoreColumns);

        // A new adapter is built on every attach. activity must already be set, because
        // fetchContent later calls activity.getApplicationContext().
        adapter = new NativeScoresAdapter(activity, numOfColumns);
        adapter.setBoxListener(boxListener);
        if(content != null) adapter.setLeagueGames(content, league);

        viewNoGames = findViewById(R.id.nsNoScores);
        viewLoading = findViewById(R.id.nsProgressBar);
        viewList = findViewById(R.id.nsScoreList);
        viewList.setNumColumns(numOfColumns);
        viewList.setAdapter(adapter);
        viewLoaded = true;
        // Update view based on loading status
        viewNoGames.setVisibility(status == Status.Error ? View.VISIBLE : View.GONE);
        viewLoading.setVisibility(status == Status.Loading ? View.VISIBLE : View.GONE);
        // Start loading if needed
        if(status == Status.Loading || status == Status.Error) fetchContent(false);
    }

    private void createListener() {
        networkListener = new ContentRetrievalListener<NativeScores>() {

            @Override
            public void onResponse(NativeScores data) {
                content = data;
                // Uses the league that is current when the response arrives, not the league that
                // was set when the request was made.
                adapter.setLeagueGames(content, league);
                showContent();
                status = Status.Ready;
            }

            @Override
            public void onError(Exception e) {
                showError();
                status = Status.Error;
            }
        };
    }

    public void loadContent() {
        // Only Idle and Error start a fetch. Loading and Ready fall through with no default, so
        // calling this again during a load does not start a second request.
        switch(status) {
            case Idle:
            case Error: fetchContent(false); break;
        }
    }

    public void refreshContent() {
        // Refresh uses the REFRESH cache policy. Idle and Loading are ignored, so a refresh before
        // the first load does nothing.
        switch(status) {
            case Ready:
            case Error: fetchContent(true); break;
        }
    }

    public NativeScores getScores() {
        return content;
    }

    private void fetchContent(boolean refresh) {
        // The status is set even when the views are not ready. onAttachedToWindow then sees
        // Loading and calls this again to actually send the request.
        status = Status.Loading;
        if (viewLoaded) {
            showLoading();
            // Cancels any earlier request so that it does not run alongside the new one.
            if (activeScoresRequest != null) activeScoresRequest.cancel();
            // An explicit refresh uses REFRESH; a plain load uses STRICT_FRESHNESS. The URL is
            // contentUrl passed through UrlProducer.
            activeScoresRequest = UsatContent.loadNativeScores(
                    UrlProducer.getNativeProdUrl(activity.getApplicationContext(), contentUrl),
                    refresh ? ContentRetriever.CachePolicy.REFRESH : ContentRetriever.CachePolicy.STRICT_FRESHNESS,
                    networkListener);
        }
    }

    /**
     * Each show method makes exactly one of the three views visible and does nothing before
     * attach.
     */
    private void showLoading() {
        if(viewLoaded) {
            viewList.setVisibility(View.GONE);
            viewNoGames.setVisibility(View.GONE);
            viewLoading.setVisibility(View.VISIBLE);
        }
    }

    private void showError() {
        if(viewLoaded) {
            viewLoading.setVisibility(View.GONE);
            viewList.setVisibility(View.GONE);
            viewNoGames.setVisibility(View.VISIBLE);
        }
    }

    private void showContent() {
        if(viewLoaded) {
            viewNoGames.setVisibility(View.GONE);
            viewLoading.setVisibility(View.GONE);
            viewList.setVisibility(View.VISIBLE);
        }
    }
}
