/*
 * Shows a grid of micro-articles for the current module and reacts to taps by contentType, which
 * is read from the intent's CONTENT_TYPE extra. loadIndex clears the grid, shows the progress bar
 * and starts the feed fetch; a response fills MediaIndexAdapter, and an error shows an inline
 * error whose retry button calls loadIndex again. A photo tap opens the full-screen gallery at
 * once, while a video tap first loads the full Video from the content API. The index fetch and the
 * video lookup each have their own request field, each cancelled before it is replaced and both
 * cancelled in onDestroy. Navigation within the activity swaps the intent, reads the type again
 * and reloads.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alravik.android.content.CachingImageLoader;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.ImageRetriever;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.MicroArticle;
import com.alravik.android.content.news.articles.entities.MicroFeed;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.InlineErrorView;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ErrorMessageUtility;
import com.alravik.android.news.utils.MemoryUtility;
import com.alravik.android.news.utils.NewsUiHelper;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.UtilGallery;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The index of a photogalleryindex or videogallery module: a grid of the module's galleries or
 * videos from its micro-articles feed. A tap opens the full-screen gallery or the video player.
 */
public class ActivityMediaIndex extends NavigationActivity implements AdapterView.OnItemClickListener {

    /**
     * The only CONTENT_TYPE value that selects videos; any other value, or none at all, means
     * photos.
     */
    private static final String CONTENT_TYPE_VIDEO = "video";

    private Content.ContentType contentType;
    private GridView gridView;
    private View progressBar;
    private InlineErrorView inlineError;
    private MediaIndexAdapter adapter;
    /**
     * The index fetch in flight; cleared when it answers, so null when none is running.
     */
    private CancelableRequest activeRequest;
    /**
     * The last video lookup started by a tap; it is not cleared on answer, only cancelled by the
     * next tap or by onDestroy.
     */
    private CancelableRequest videoRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_index);

        gridView = (GridView) findViewById(R.id.mediaIndexGrid);
        progressBar = findViewById(R.id.progressBar);
        inlineError = (InlineErrorView) findViewById(R.id.viewGroupInlineError);

        // The adapter must exist before loadIndex, which calls setItems on it.
        adapter = new MediaIndexAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // Read before loadIndex, which passes contentType to analytics.
        contentType = readContentType(getIntent());
        loadIndex();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtility.trackMediaIndexScreen();
    }

    @Override
    protected void onDestroy() {
        // Both requests are cancelled here, since their listeners are inner classes that use this
        // activity and its views.
        if (activeRequest != null) {
            activeRequest.cancel();
            activeRequest = null;
        }
        if (videoRequest != null) {
            videoRequest.cancel();
            videoRequest = null;
        }
        // Empties the adapter's image cache.
        adapter.freeUpMemory();
        super.onDestroy();
    }

    @Override
    public void onNavigateWithinActivity(Intent data, boolean resetDestinationActivity) {
        super.onNavigateWithinActivity(data, resetDestinationActivity);
        // super runs first, then the new intent replaces the old one so later getIntent calls see
        // it; contentType is read from the new data before the reload.
        setIntent(data);
        contentType = readContentType(data);
        loadIndex();
    }

    @Override
    public ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.MAIN_NAV;
    }

    private static Content.ContentType readContentType(Intent intent) {
        // The constant comes first, so a missing extra (null) compares false and gives PHOTOS.
        return CONTENT_TYPE_VIDEO.equals(intent.getStringExtra(StringTags.CONTENT_TYPE))
                ? Content.ContentType.VIDEO
                : Content.ContentType.PHOTOS;
    }

    private void loadIndex() {
        // Cancelled so only one index fetch is pending at a time.
        if (activeRequest != null) {
            activeRequest.cancel();
        }
        // setItems turns null into an empty list, so the grid empties while the new fetch runs.
        adapter.setItems(null);
        inlineError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        AnalyticsUtility.trackMediaIndex(contentType, currentModule, getApplicationContext());
        // currentModule decides both the tracked module and the feed URL.
        String url = UrlProducer.produceMicroArticlesUrl(getApplicationContext(), currentModule, 0);
        activeRequest = NewsContent.loadMicroArticles(url, ContentRetriever.CachePolicy.STRICT_FRESHNESS,
                new ContentRetrievalListener<MicroFeed>() {
                    @Override
                    public void onResponse(MicroFeed feed) {
                        // Cleared so onDestroy and the next loadIndex have nothing to cancel.
                        activeRequest = null;
                        progressBar.setVisibility(View.GONE);
                        // The feed's contents replace the emptied items, and setItems notifies the
                        // grid.
                        adapter.setItems(feed.getContents());
                    }

                    @Override
                    public void onError(Exception e) {
                        activeRequest = null;
                        showInlineError(e);
                    }
                });
    }

    private void showInlineError(Exception e) {
        progressBar.setVisibility(View.GONE);
        // The same error view is used for every failure, so it is reset before its message and
        // button are set again.
        inlineError.reset();
        inlineError.setErrorMessage(ErrorMessageUtility.getErrorMessageWithException(this, e));
        // Retry reruns the whole load: items emptied, error hidden, progress bar shown.
        inlineError.configureButton(0, getString(R.string.error_message_dialog_retry_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadIndex();
            }
        });
        inlineError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The grid position goes on with the tap: as POSITION_INDEX for photos and as the tracked
        // position for videos.
        MicroArticle item = (MicroArticle) adapter.getItem(position);
        if (contentType == Content.ContentType.PHOTOS) {
            // Opens at slide 0 of the tapped gallery; the section name is passed for both of the
            // last two arguments.
            Intent intent = UtilGallery.getFullscreenGalleryIntent(this, item.getId(), 0,
                    currentSection.getName(), currentSection.getName());
            intent.putExtra(StringTags.POSITION_INDEX, position);
            startActivity(intent);
        } else {
            // The index holds only the video's id; the video itself, with its renditions, comes
            // from the content API.
            if (videoRequest != null) {
                // A tap while an earlier lookup is pending cancels that lookup, so only one is
                // pending at a time.
                videoRequest.cancel();
            }
            videoRequest = NewsContent.loadContent(UrlProducer.produceIndividualArticleUrl(this, Long.toString(item.getId())),
                    new ContentRetrievalListener<Content>() {
                        @Override
                        public void onResponse(Content content) {
                            // An id that resolves to any other content is treated as an error and
                            // reaches the same dialog as a failed load.
                            if (!(content instanceof Video)) {
                                onError(new InvalidEntityException("not a video: " + content));
                                return;
                            }
                            Video video = (Video) content;
                            AnalyticsUtility.trackVideo(video, true, position, null, getApplicationContext());
                            startActivity(NewsUiHelper.getEmbeddedVideoActivityIntent(ActivityMediaIndex.this, video, null));
                        }

                        @Override
                        public void onError(Exception e) {
                            // Errors here use a dialog rather than the inline error, so the grid
                            // stays on screen.
                            showErrorDialogWithException(e);
                        }
                    });
        }
    }

    /**
     * Grid cells with the item's thumbnail and headline.
     */
    private static class MediaIndexAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * A loader of its own, with a cache size computed by MemoryUtility; freeUpMemory empties
         * it.
         */
        private final CachingImageLoader imageLoader;
        /**
         * Starts empty and is never set to null, so getCount works before the first load answers.
         */
        private List<? extends MicroArticle> items = new ArrayList<MicroArticle>();

        MediaIndexAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageRetriever.createImageLoader(MemoryUtility.getSizeOfPortionOfMem(context, 1, 8));
        }

        void setItems(List<? extends MicroArticle> items) {
            // Null becomes a new empty list, keeping items non-null for getCount, getItem and
            // getView.
            this.items = items == null ? new ArrayList<MicroArticle>() : items;
            notifyDataSetChanged();
        }

        void freeUpMemory() {
            imageLoader.clearCache();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the micro-articles' own ids.
            return items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.media_index_item, parent, false);
            MicroArticle item = items.get(position);
            NetworkImageView thumbnail = (NetworkImageView) view.findViewById(R.id.mediaIndexThumbnail);
            // The placeholder shows while the thumbnail is loading.
            thumbnail.setDefaultImageResId(R.drawable.thumbnail_gallery_placeholder);
            // The cell's image is loaded through the adapter's shared loader, so its cache serves
            // every cell.
            thumbnail.setImageUrl(item.getThumbnailUrl(), imageLoader);
            ((TextView) view.findViewById(R.id.mediaIndexHeadline)).setText(item.getHeadline());
            return view;
        }
    }
}
