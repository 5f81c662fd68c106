/*
 * Loads one gallery feed by id and shows it as a ViewPager of full-size slides with ad pages mixed
 * in, plus a thumbnail strip, a caption, a credit and a header line. onAttach stores the host
 * ActivityGallery, onCreate builds the listeners and reads the ad configuration, onCreateView
 * binds the views, onStart reads intent extras and starts the request, and onStop detaches the
 * pager and cancels the request. The response reaches displayGallery(GalleryFeed) through
 * GalleryContentRetriever; that method wires both adapters and runs onPageSelected once by hand.
 * Pager positions count ad pages and thumbnail positions do not, so currentImageId is the value
 * that links the two. A DisplayState field, changed only through setDisplayState, controls which
 * overlays are shown.
 */
package com.alravik.android.news.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alravik.android.ads.DfpAdUtility;
import com.alravik.android.ads.TransitionalItemProvider;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.GalleryFeed;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.GalleryViewPageAdapter;
import com.alravik.android.news.adapter.ThumbnailPhotoGalleryAdapter;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityGallery;
import com.alravik.android.news.ui.activity.BaseActivity;
import com.alravik.android.news.ui.view.ThumbGallery;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.SharingUtility;
import com.alravik.android.news.utils.StringUtilities;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.utils.CalendarDateTimeUtility;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Displays a paginated gallery of news images, slide captions, and slide credits.
 */
public class FragmentGallery extends BaseFragment {

    /**
     * Told after every page selection whether the new page is an ad (true) or a slide (false).
     */
    public interface SlideSwipeListener {
        void updateAdIndicator(boolean showIndicator);
    }

    /**
     * displayGallery compares the display-state argument against this string. Only this exact
     * value starts the gallery with overlays hidden; any other value, null included, gives
     * GALLERY_MENU. It equals the enum constant's name, and that name is also what setDisplayState
     * reports to the activity.
     */
    private static final String GALLERY_NO_MENU = "GALLERY_NO_MENU";

    /**
     * LOADING shows only the progress bar. GALLERY_MENU shows the header, footer, action bar and
     * share item, and the other three hide header and footer. AD_MENU keeps the action bar. The
     * two AD states record which gallery state to restore when the user leaves an ad page.
     */
    public enum DisplayState {
        LOADING,
        GALLERY_NO_MENU,
        GALLERY_MENU,
        AD_NO_MENU,
        AD_MENU
    }

    private TextView headerTextField;
    private TextView textViewPictureCaption;
    private TextView textViewPictureCredit;
    private ViewPager mainGallery;
    private ThumbGallery thumbnailGallery;
    private ThumbnailPhotoGalleryAdapter thumbnailPhotoGalleryAdapter;
    private GalleryViewPageAdapter photoGalleryAdapter;
    private GalleryFeed gallery;
    private View progressBar;
    private AdConfiguration adConfig;
    protected WebView adWebView;
    private View headerBar;
    private View footerBar;
    private MenuItem shareMenuItem;
    private boolean shareButtonIsVisible = false;
    /**
     * Cleared by the thumbnail click handler while it moves the pager, so that onPageSelected does
     * not also set the thumbnail selection during that move.
     */
    private boolean setThumbGallerySelection = true;
    /**
     * Id of the slide on screen, defaulting to 0 from the arguments. The provider converts it both
     * to a pager position and to an ad-free thumbnail position.
     */
    private long currentImageId;
    private List<? extends Image> slides;
    private boolean galleryHasTitle;
    private String galleryDate;
    private String galleryHeaderTitle;
    private View.OnClickListener galleryOnItemClickListener;
    private View.OnClickListener galleryOnClickListener;
    private AdapterView.OnItemClickListener thumbnailGalleryOnItemClickListener;
    private ViewPager.OnPageChangeListener galleryOnPageChangeListener;
    private AdapterView.OnItemSelectedListener thumbnailGalleryOnItemSelectedListener;
    private View view;
    private CancelableRequest activeRequest;
    private ActivityGallery activityGallery;
    private SlideSwipeListener slideSwipeListener;
    private ContentRetrievalListener<GalleryFeed> contentRetrieverListener;
    private String galleryHeaderTemplate;
    private String topic;
    private DisplayState displayState = DisplayState.LOADING;
    /**
     * Stays -1 when the intent has no POSITION_INDEX extra; it is only passed on to gallery
     * analytics.
     */
    private int frontPosition = -1;
    private String gallerySection;
    private boolean isMainGallery;
    private String cst;
    private String deepLinkPrefix;

    /**
     * The arguments are read at different times: the image id in onCreate, the gallery id in
     * onStart (through Long.parseLong, so it must be a numeric string) and the state in
     * displayGallery(GalleryFeed).
     */
    public static FragmentGallery newInstance(String galleryId, long imageId, String state) {
        Bundle b = new Bundle();
        b.putString(StringTags.GALLERY_ID, galleryId);
        b.putLong(StringTags.GALLERY_IMAGE_ID, imageId);
        b.putString(StringTags.GALLERY_DISPLAY_STATE, state);
        FragmentGallery f = new FragmentGallery();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be an ActivityGallery, or this cast throws ClassCastException. It is kept
        // for display-state and image-id callbacks and for the application context in onCreate.
        activityGallery = (ActivityGallery) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Falls back to 0 when no image id was passed.
        currentImageId = getArguments().getLong(StringTags.GALLERY_IMAGE_ID, 0);

        galleryHeaderTemplate = getString(R.string.gallery_header_template);

        thumbnailGalleryOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is an index into the ad-free slides list. The clicked slide's id
                // is what turns it into the pager's own position below.
                long clickedId = slides.get(position).getId();
                if (clickedId != currentImageId) {
                    /**
                     * We don't want to potentially set the highlighted thumbnail twice. There
                     * should be only one source of truth.
                     */
                    setThumbGallerySelection = false;

                    // With no animation, setCurrentItem dispatches onPageSelected before it
                    // returns. The flag is false during that call, so the thumbnail highlight is
                    // set only once, by the call after the flag is restored.
                    GalleryViewPageAdapter adapter = (GalleryViewPageAdapter) mainGallery.getAdapter();
                    if (adapter != null) {
                        TransitionalItemProvider provider = adapter.getItemProvider();
                        int pos = provider.getPositionFromId(clickedId);
                        mainGallery.setCurrentItem(pos, false);

                        setThumbGallerySelection = true;

                        updateSelectedThumbGalleryView(position, view);
                    }
                }
            }
        };

        // when the user clicks main gallery, show or hide options menu and header/footer
        galleryOnItemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles on the header bar's visibility. If the header is showing the overlays
                // are hidden; otherwise they are shown.
                setDisplayState(areOverlaysVisible() ? DisplayState.GALLERY_NO_MENU : DisplayState.GALLERY_MENU);
            }
        };

        galleryOnPageChangeListener =
                new GalleryOnPageChangeListener();

        // listens for content to load and then calls displayGallery(GalleryFeed data)
        if (contentRetrieverListener == null) {
            // The weak reference lets a pending request outlive the fragment without keeping it in
            // memory. A listener supplied through setContentRetrieverListener before onCreate is
            // kept instead.
            contentRetrieverListener = new GalleryContentRetriever(new WeakReference<FragmentGallery>(this));
        }

        // Depends on onAttach having already stored activityGallery.
        ApplicationConfiguration appConfig =
                ApplicationConfiguration.getAppConfig(activityGallery.getApplicationContext());
        adConfig = appConfig.getAdConfiguration();

    }

    public void setSlideSwipeListener(SlideSwipeListener listener) {
        this.slideSwipeListener = listener;
    }

    private DisplayState getDisplayState() {
        return this.displayState;
    }

    /**
     * Inflates views and sets member variables for those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listeners created in onCreate are attached here, so onCreate must have run before
        // this method.
        view = inflater.inflate(R.layout.fragment_gallery, container, false);

        mainGallery = (ViewPager) view.findViewById(R.id.gallery);
        thumbnailGallery = (ThumbGallery) view.findViewById(R.id.thumbnailGallery);
        headerTextField = (TextView) view.findViewById(R.id.textViewTitleBar);
        textViewPictureCaption =
                (TextView) view.findViewById(R.id.textViewPictureCaption);
        textViewPictureCredit =
                (TextView) view.findViewById(R.id.textViewPictureCredit);
        progressBar = view.findViewById(R.id.progressBar);
        headerBar = view.findViewById(R.id.headerBar);
        footerBar = view.findViewById(R.id.footerBar);

        mainGallery.setOnClickListener(galleryOnClickListener);
        // Keeps one page on each side of the current one alive; displayGallery sets the same limit
        // again.
        mainGallery.setOffscreenPageLimit(1);

        thumbnailGallery.setOnItemClickListener(thumbnailGalleryOnItemClickListener);
        thumbnailGallery.setOnItemSelectedListener(thumbnailGalleryOnItemSelectedListener);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Intent extras are read again on every start, and the gallery is fetched again each time,
        // because onStop removes the pager adapter.
        cst = getActivity().getIntent().getStringExtra(StringTags.CST);

        topic = getActivity().getIntent().getStringExtra(StringTags.TOPIC);

        gallerySection = getActivity().getIntent().getStringExtra(StringTags.GALLERY_ORIGINATION_SECTION);
        isMainGallery = getActivity().getIntent().getBooleanExtra(StringTags.MAIN_GALLERY, false);
        frontPosition = getActivity().getIntent().getIntExtra(StringTags.POSITION_INDEX, -1);
        // Tags analytics as app-indexing only on a deep-link launch; onPageSelected clears it
        // after the first real swipe.
        deepLinkPrefix = ((BaseActivity)getActivity()).isFromDeepLink() ? "appindexing" : null;

        displayGallery(Long.parseLong(getArguments().getString(StringTags.GALLERY_ID)));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaching the adapter and listener and cancelling the request means a late response or
        // page event cannot reach a stopped fragment.
        mainGallery.setAdapter(null);

        // cleanup
        mainGallery.setOnPageChangeListener(null);

        // Releases the thumbnail adapter's memory and invalidates it, but keeps the reference.
        if (thumbnailPhotoGalleryAdapter != null) {
            thumbnailPhotoGalleryAdapter.freeUpMemory();
            thumbnailPhotoGalleryAdapter.notifyDataSetInvalidated();
        }
        if (activeRequest != null) {
            activeRequest.cancel();
            activeRequest = null;
        }
    }

    /**
     * Switches to LOADING, drops the thumbnail adapter so the next feed gets a new one, and clears
     * the feed. It then replaces any request in flight. The result arrives through
     * contentRetrieverListener with a strict-freshness cache policy.
     */
    public void displayGallery(long galleryId) {
        setDisplayState(DisplayState.LOADING);

        if (thumbnailPhotoGalleryAdapter != null) {
            thumbnailPhotoGalleryAdapter.notifyDataSetInvalidated();
            thumbnailPhotoGalleryAdapter = null;
        }

        gallery = null;

        // load gallery content from the server
        if (activeRequest != null) {
            activeRequest.cancel();
        }
        String url = UrlProducer.produceApiGalleryUrl(getActivity().getApplicationContext(), galleryId);
        activeRequest = NewsContent.loadGallery(url,
                ContentRetriever.CachePolicy.STRICT_FRESHNESS, contentRetrieverListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu can be built after a display state was set, so the stored shareButtonIsVisible
        // flag is applied here instead of assuming a default.
        inflater.inflate(R.menu.fragment_gallery, menu);
        shareMenuItem = menu.findItem(R.id.buttonShare);
        if (shareMenuItem != null) {
            shareMenuItem.setVisible(shareButtonIsVisible);
        }
    }

    /**
     * The page is converted to a content number and back to a position before the item is fetched.
     * A null item, or one with no caption or credit, makes that text view GONE so it takes no
     * layout space.
     */
    private void updateGalleryDescriptions(int pos) {
        if (mainGallery != null && mainGallery.getAdapter() != null) {
            GalleryViewPageAdapter adapter = (GalleryViewPageAdapter) mainGallery.getAdapter();

            TransitionalItemProvider provider = adapter.getItemProvider();
            Image image = (Image) provider.getItem(
                    provider.getPositionByContentNumber(provider.getContentNumber(pos)));

            if (image != null && image.hasCaption()) {
                textViewPictureCaption.setText(image.getCaption());
                textViewPictureCaption.setVisibility(View.VISIBLE);
            } else {
                textViewPictureCaption.setVisibility(View.GONE);
            }

            if (image != null && image.hasCredit()) {
                textViewPictureCredit.setText(image.getCredit());
                textViewPictureCredit.setVisibility(View.VISIBLE);
            } else {
                textViewPictureCredit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the current state when the page is or is not an ad. For example, GALLERY_MENU on an ad
     * becomes AD_MENU and returns to GALLERY_MENU on the next slide. LOADING is never changed
     * here.
     */
    private void adjustDisplayState(int position) {
        GalleryViewPageAdapter adapter = (GalleryViewPageAdapter) mainGallery.getAdapter();
        if (adapter != null) {
            TransitionalItemProvider provider = adapter.getItemProvider();

            // Remember the displayState from before going to the ad and bring back that state
            if (provider.isAdPosition(position)) {
                if (getDisplayState() == DisplayState.GALLERY_MENU) {
                    // Leave the actionbar visible when on an ad
                    setDisplayState(DisplayState.AD_MENU);
                }
                else if (getDisplayState() == DisplayState.GALLERY_NO_MENU) {
                    setDisplayState(DisplayState.AD_NO_MENU);
                }
            }
            else {
                if (getDisplayState() == DisplayState.AD_MENU) {
                    // Turn ON the overlays when swiping away from ads to GALLERY_MENU
                    setDisplayState(DisplayState.GALLERY_MENU);
                }
                else if (getDisplayState() == DisplayState.AD_NO_MENU) {
                    setDisplayState(DisplayState.GALLERY_NO_MENU);
                }
            }
        }
    }

    /**
     * Turns on or off the visibility of the header and footer. Also handles
     * the case where the activity hasn't loaded the action bar yet.
     */
    private void setDisplayState(DisplayState displayState) {
        // Needs the views from onCreateView. In the loaded states the progress bar is INVISIBLE
        // rather than GONE. The share flag is stored so a menu built later matches the state.
        this.displayState = displayState;
        switch (displayState) {
            case LOADING:
                headerBar.setVisibility(View.GONE);
                footerBar.setVisibility(View.GONE);
                mainGallery.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The action bar may be missing, or the fragment detached, so both are checked
                // before use.
                if (getActivity() != null && getActivity().getActionBar() != null) {
                    getActivity().getActionBar().show();
                }
                shareButtonIsVisible = false;
                if (shareMenuItem != null) {
                    shareMenuItem.setVisible(false);
                }
                break;
            case GALLERY_MENU:
                headerBar.setVisibility(View.VISIBLE);
                footerBar.setVisibility(View.VISIBLE);
                mainGallery.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                if (getActivity() != null && getActivity().getActionBar() != null) {
                    getActivity().getActionBar().show();
                }
                shareButtonIsVisible = true;
                if (shareMenuItem != null) {
                    shareMenuItem.setVisible(true);
                }
                break;
            case GALLERY_NO_MENU:
            case AD_MENU:
            case AD_NO_MENU:
                headerBar.setVisibility(View.GONE);
                footerBar.setVisibility(View.GONE);
                mainGallery.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                // Leave the actionbar visible when on an ad
                if (getActivity() != null && getActivity().getActionBar() != null
                        && displayState != DisplayState.AD_MENU) {
                    getActivity().getActionBar().hide();
                }
                shareButtonIsVisible = false;
                if (shareMenuItem != null) {
                    shareMenuItem.setVisible(false);
                }
                break;
            default:
                break;
        }
        // The activity receives the enum name, for example "GALLERY_NO_MENU". Invalidating the
        // menu makes onCreateOptionsMenu apply the share visibility again.
        activityGallery.setCurrentDisplayState(displayState.name());

        ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    /**
     * currentPos -1 means no earlier page. displayGallery resets it before calling onPageSelected
     * by hand, so that first call tracks no swipe and clears no deep link.
     */
    private class GalleryOnPageChangeListener implements
            ViewPager.OnPageChangeListener {

        int currentPos = -1;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            // set image cursor based on position
            if (currentPos > -1) {
                // Direction comes from comparing pages: going from page 3 to page 2 sends
                // "galleryswipe|previous", and from 3 to 4 sends "galleryswipe|next".
                OmnitureTracker.trackAction("galleryswipe|" + ((currentPos > page) ? "previous" : "next"),
                            null, getActivity().getApplicationContext());
                // Clear the deep link (Only report on the initial launch)
                deepLinkPrefix = null;
            }

            // Call this first to set the overlays (headers) based on ad state
            adjustDisplayState(page);

            // Display state is already adjusted for ads at this point, so the header and
            // description updates below see the final overlay state.
            GalleryViewPageAdapter adapter = (GalleryViewPageAdapter) mainGallery.getAdapter();
            if (null != adapter) {
                TransitionalItemProvider provider = adapter.getItemProvider();
                // When the item at this page is null, currentImageId keeps its previous value, and
                // the header and thumbnail keep pointing at the last slide.
                Image image = (Image) provider.getItem(page);

                if (image != null) {
                    currentImageId = image.getId();

                    activityGallery.setCurrentImageId(currentImageId);
                }

                // update descriptions, header and thumbnail
                updateGalleryDescriptions(page);
                updateHeader();

                // The slide id is turned into its ad-free position because the thumbnail strip
                // lists only slides.
                if (setThumbGallerySelection) {
                    int current = provider.getPositionWithoutAdsFromId(currentImageId);
                    thumbnailGallery.setSelection(current, true);
                    updateSelectedThumbGalleryView(current, thumbnailGallery.getSelectedView());
                }

                // Only track gallery views for non-ad pages
                if (!provider.isAdPosition(page)) {
                    // Only slide pages are reported, using the slide's content number and the
                    // deep-link tag. Leaving an ad page stops that ad's playback.
                    AnalyticsUtility.trackGallery(
                        gallery, isMainGallery, gallerySection,
                            provider.getContentNumber(page), frontPosition, deepLinkPrefix,
                            getActivity().getApplicationContext());
                    if (provider.isAdPosition(currentPos)) {
                        //Always call STOP on the Ad when swiping the gallery view
                        adapter.flexCommand(DfpAdUtility.FlexCommand.STOP, currentPos);
                    }
                    if (null != slideSwipeListener) {
                        slideSwipeListener.updateAdIndicator(false);
                    }
                }
                else {
                    // On an ad page playback is started for that page, and the swipe listener is
                    // told an ad is showing.
                    adapter.flexCommand(DfpAdUtility.FlexCommand.PLAY, page);
                    if (null != slideSwipeListener) {
                        slideSwipeListener.updateAdIndicator(true);
                    }
                }
            }

            // Stored after the work above so the next call can find the swipe direction and the
            // previous ad page.
            currentPos = page;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share uses the item at the pager's current position and the feed title. It does nothing
        // when the pager has no adapter.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.buttonShare:
                GalleryViewPageAdapter adapter = (GalleryViewPageAdapter) mainGallery.getAdapter();
                if (adapter != null) {
                    TransitionalItemProvider provider = adapter.getItemProvider();
                    Image slide = (Image) provider.getItem(mainGallery.getCurrentItem());
                    String galleryName = gallery.getTitle();
                    Intent sharingDialogIntent = SharingUtility.createGalleryShareIntent(adapter, slide, galleryName, getActivity().getApplicationContext());
                    startActivity(sharingDialogIntent);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Records the highlighted position in the thumbnail adapter and notifies it so the strip
     * redraws; it does nothing before the adapter exists.
     */
    private void updateSelectedThumbGalleryView(int position, View view) {
        if (null != thumbnailPhotoGalleryAdapter) {

            // notify the selected view has changed
            thumbnailPhotoGalleryAdapter.setSelectedViewData(position);
            thumbnailPhotoGalleryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The header bar is VISIBLE only in GALLERY_MENU, so this is true in that state alone.
     */
    private boolean areOverlaysVisible() {
        return headerBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Replaces the default listener only if called before onCreate; after that, the next
     * displayGallery(long) request uses it.
     */
    public void setContentRetrieverListener(
            ContentRetrievalListener<GalleryFeed> contentRetrieverListener) {
        this.contentRetrieverListener = contentRetrieverListener;
    }

    /**
     * Fills the template's TITLE, INDEX, SIZE and DATE placeholders. The index is the ad-free
     * position plus one, so the third of ten slides gives INDEX 3 and SIZE 10. DATE may be an
     * empty string.
     */
    private void updateHeader() {
        if (!galleryHasTitle) {
            headerTextField.setText("");
        } else {
            GalleryViewPageAdapter adapter = (GalleryViewPageAdapter) mainGallery.getAdapter();
            if (null != adapter) {
                TransitionalItemProvider provider = adapter.getItemProvider();
                String galleryHeader = galleryHeaderTemplate.replace("TITLE",
                        galleryHeaderTitle);
                galleryHeader = galleryHeader.replace("INDEX",
                        (provider.getPositionWithoutAdsFromId(currentImageId) + 1) + "");
                galleryHeader = galleryHeader.replace("SIZE", slides.size() + "");
                galleryHeader = galleryHeader.replace("DATE", galleryDate);
                headerTextField.setText(galleryHeader);
            }
        }
    }

    /**
     * Stores the feed and derives the header values, builds the provider and pager adapter,
     * selects the stored image, then fills the thumbnail strip. The display state is set last,
     * from the fragment arguments.
     */
    public void displayGallery(GalleryFeed gallery) {

        this.gallery = gallery;

        slides = gallery.getSlides();

        galleryHasTitle = gallery.hasTitle();
        if (galleryHasTitle) {
            galleryHeaderTitle = StringUtilities.capitalizeString(gallery
                    .getTitle());
        }
        galleryDate = CalendarDateTimeUtility
                .convertDateToGalleryTitleFormat(gallery.getDate());
        // A non-empty date is wrapped in parentheses for the header; an empty date stays empty.
        if (!galleryDate.equals("")) {
            galleryDate = String.format("(%1$s)", galleryDate);
        }

        // An adapter left over from an earlier feed is reused and gets the new slides below;
        // displayGallery(long) clears it so a new fetch builds a new one.
        if (thumbnailPhotoGalleryAdapter == null) {
            // loads array of story images for the thumbnail gallery.
            thumbnailPhotoGalleryAdapter =
                    new ThumbnailPhotoGalleryAdapter(getActivity(), slides);
        }

        boolean hasTransitional =
                DfpAdUtility.isAdConfigured(getActivity().getApplicationContext(), adConfig,
                        "transitional_gallery");

        // The first-ad slide number always comes from the ad configuration, but when the
        // transitional ad is not configured the frequency passed is 0.
        TransitionalItemProvider itemProvider =
                new TransitionalItemProvider(
                        gallery.getSlides(), 0,
                        adConfig.getFullscreenGalleryFirstAdAfterSlideNumber(),
                        hasTransitional ? adConfig.getFullscreenGalleryAdFrequency() : 0);

        // this loads the images into main Gallery
        photoGalleryAdapter =
                new GalleryViewPageAdapter(getActivity(), itemProvider, cst, topic, galleryOnItemClickListener);
        mainGallery.setOffscreenPageLimit(1);
        mainGallery.setAdapter(photoGalleryAdapter);

        // show current position in gallery and paginate if necessary
        // The stored image id is turned into a pager position that counts ad pages, while the
        // thumbnail strip below uses the ad-free position of the same id.
        int currentPosition = itemProvider.getPositionFromId(currentImageId);
        mainGallery.setCurrentItem(currentPosition);
        // The listener is attached only after the jump, so setCurrentItem does not trigger it. It
        // is then reset and called directly, which sets currentImageId, the descriptions, the
        // header and the ad state.
        mainGallery.setOnPageChangeListener(galleryOnPageChangeListener);
        ((GalleryOnPageChangeListener) galleryOnPageChangeListener).currentPos = -1;

        // * save current content item for Omniture tracking
        // * update descriptions, header and thumbnail
        galleryOnPageChangeListener.onPageSelected(currentPosition);

        // The same image id is converted again, this time to its ad-free position for the
        // thumbnail strip.
        int currentTruePosition =
                itemProvider.getPositionWithoutAdsFromId(currentImageId);
        thumbnailPhotoGalleryAdapter.setNewSlides(slides);
        thumbnailGallery.setAdapter(thumbnailPhotoGalleryAdapter);
        thumbnailGallery.setSelection(currentTruePosition, true);
        updateSelectedThumbGalleryView(currentTruePosition, thumbnailGallery
                .getSelectedView());

        // A missing or different argument leaves the overlays and share item showing.
        String state = getArguments().getString(StringTags.GALLERY_DISPLAY_STATE);
        setDisplayState(GALLERY_NO_MENU.equals(state) ? DisplayState.GALLERY_NO_MENU : DisplayState.GALLERY_MENU);
    }

    /**
     * Static and holding only a weak reference, so if the fragment is gone a response or error is
     * simply dropped.
     */
    public static class GalleryContentRetriever implements
            ContentRetrievalListener<GalleryFeed> {
        WeakReference<FragmentGallery> ref;

        public GalleryContentRetriever(
                WeakReference<FragmentGallery> reference) {
            this.ref = reference;
        }
        @Override
        public void onResponse(GalleryFeed data) {
            FragmentGallery frag = ref.get();

            if (frag != null) {
                frag.displayGallery(data);
            }
        }

        @Override
        public void onError(Exception e) {
            // The host activity must implement FragmentDialogError.ErrorDialogFragmentListener, or
            // this cast throws when an error arrives.
            FragmentGallery frag = ref.get();
            if (null != frag) {
                ((FragmentDialogError.ErrorDialogFragmentListener) frag.getActivity()).showErrorDialogWithException(e);
            }
        }
    }
}
