/*
 * Shows a news article as an HTML page in a WebView inside a RelativeLayout, with native ad and
 * inline gallery views placed over the page. On each attach it resets its state, wires up the web
 * view, the series sponsorship ad and scroll restore. On the web view's first pre-draw it builds
 * the page from an asset template and the article's body elements, or takes it from a shared
 * per-article cache, and starts requests for native ads and galleries. The page's script reports
 * readiness and component positions through the JavaScript interface; these reports and the
 * page-finished callback decide when native views are attached and when queued script calls run.
 * Links tapped in the page go to app screens or external viewers, and detaching saves the scroll
 * position on the article and tears the web view down.
 */
package com.alravik.android.news.ui.view.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alravik.android.ads.AdDetails;
import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.DfpAdUtility;
import com.alravik.android.ads.TransitionalItemProvider;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.GalleryFeed;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Oembed;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.AdapterInlineGallery;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityBreakingNews;
import com.alravik.android.news.ui.activity.ActivityVideoPlaylist;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.NewsUiHelper;
import com.alravik.android.news.utils.SharingUtility;
import com.alravik.android.news.utils.UtilAsset;
import com.alravik.android.news.utils.UtilGallery;
import com.alravik.android.news.utils.UtilNativeViews;
import com.alravik.android.news.utils.UtilNews;
import com.alravik.android.utils.GeneralUtilities;
import com.google.android.gms.ads.AdSize;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsDetailsContainer extends RelativeLayout {
    // These constants are used as ids when creating native ad views.
    private final String AD_POSITION_TOP = "article_banner_top";
    /**
     * Phone pages put this ad in the template footer; tablet pages put it inline before the
     * element chosen by getTabletBottomAdPosition.
     */
    private final String AD_POSITION_BOTTOM = "article_banner_bottom";
    /**
     * Ad position of the series sponsorship ad requested in initSeriesSponsorshipDisplay, separate
     * from the inline article ads.
     */
    private final String AD_POSITION_SERIES_SPONSOR = "88x31";

    /**
     * Device bucket strings: one is written into the template's deviceClass placeholder and
     * compared again to choose where ad html goes.
     */
    private static final String PHONE = "phone";
    private static final String TABLET = "tablet";

    // Minimum paragraphs needed between ads on a tablet, starting after the top ad.
    private static final int MIN_PARAS_BETWEEN_ADS = 9;

    // If the lede asset is vertical, the top tablet ad is placed at this body element index; otherwise at 0.
    private static final int FLOAT_AD_PARA_FOR_VERTICAL_LEDE = 2;

    // Number of body elements that must be exceeded before a bottom ad is placed on a tablet
    private static final int MIN_PARAS_FOR_BOTTOM_AD = 12;
    /**
     * Parent of the web view; native ad and gallery views are built into it and attached by
     * UtilNativeViews.
     */
    private ViewGroup wvContainer;
    /**
     * A new instance is created on each attach that follows a detach, because destroyWebView
     * removes and destroys the old one.
     */
    private WebViewNonFocusable newsWebView;
    /**
     * Hidden at setup and again when the page finishes; the slide animation's listener also hides
     * it once the page is ready.
     */
    private View progress;
    private Animation progressSlideAnimation;
    /**
     * Its height is the threshold for saving scroll: positions at or below it are not stored on
     * detach.
     */
    private View articleNativeHeader;
    /**
     * Set by init and again from the context on attach, cleared on detach; many paths check it for
     * null, so a detached container attaches no native views and skips several launches.
     */
    private Activity activity;
    private WebChromeClientCustom webChromeClient;
    /**
     * Article being shown; its tag carries the saved scroll position from one attach cycle to the
     * next.
     */
    private Article content;
    /**
     * Converted to em units by UtilAsset.getEm for the template's fontSize placeholder.
     */
    private float textSize;

    /**
     * Gallery requests started by requestGallery; destroyWebView cancels each one.
     */
    private Set<CancelableRequest> activeRequests = new HashSet<>();

    // scroll view whose last known position is restored when the view is attached again.
    private ScrollView scrollView;

    /**
     * This list is holding javascript calls that will be made when the web view is ready and the
     * apollo js sdk has been initialized.
     */
    private List<String> waitingJsCalls = new ArrayList<String>();
    /**
     * Native views keyed by id through UtilNativeViews.putViewData, filled by ad requests, loaded
     * galleries and position reports from the page script.
     */
    private Map<String, UtilNativeViews.NativeView> nativeViews = new HashMap<String, UtilNativeViews.NativeView>();

    /**
     * When webViewReady is true, the web view is ready to receive js calls.
     */
    private boolean webViewReady = false;

    /**
     * Tracks whether or not Apollo's JS SDK was initialized.
     */
    private boolean apolloInitialized = false;
    /**
     * Used for banner and series ad lookups; loadGallery reads the app configuration's ad settings
     * instead.
     */
    private AdConfiguration adConfig;


    /**
     * Series sponsorship views: the ad holder, plus a label and title shown for any article that
     * belongs to a series.
     */
    private ViewGroup seriesAdView;
    private TextView seriesLabel;
    private TextView seriesTitle;
    /**
     * Optional map set from outside and keyed by article id; when it is null, every populate
     * builds the page again.
     */
    private Map<Long, String> articleHtmlCache;
    /**
     * Kept so that detach can remove the scroll-restore listener if it has not yet removed itself.
     */
    private ViewTreeObserver.OnGlobalLayoutListener scrollViewLayoutListener;


    public NewsDetailsContainer(Context context) {
        super(context);
    }

    public NewsDetailsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsDetailsContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before the view is attached, because attaching reads the article and ad
     * configuration. The URL pattern is static, so only the first init compiles it and every later
     * container reuses it.
     */
    public void init(Activity activity, Article article, AdConfiguration adConfig, float textSize) {
        this.activity = activity;
        this.content = article;
        this.adConfig = adConfig;
        this.textSize = textSize;
        if (prestoRegex == null) {
            prestoRegex = UtilNews.getOembedSpikeUrlCheckRegex(activity.getApplicationContext());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Takes the activity from the context, then resets per-attach state before building views,
        // so each attach starts with empty queues and maps and both ready flags false.
        activity = ((Activity) getContext());
        initializeState();
        setUpWebView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the activity first keeps pending callbacks from attaching native views or
        // launching screens for a view that is gone.
        activity = null;
        // Only present if the restore never ran; once it runs, the listener removes itself.
        if (scrollViewLayoutListener != null) {
            getViewTreeObserver().removeGlobalOnLayoutListener(scrollViewLayoutListener);
            scrollViewLayoutListener = null;
        }
        // Saved only past the header: with a 300px header and scrollY 1200, the tag becomes 1200;
        // at scrollY 250 the earlier tag is left as it was, and GlobalLayoutListenerImpl reads it
        // on the next attach.
        final int pos = scrollView.getScrollY();
        final int headerHeight = articleNativeHeader != null ? articleNativeHeader.getHeight() : 0;
        if (pos > headerHeight) {
            content.setTag(pos);
        }
        // After this, the next attach finds no web view by id and creates a fresh one.
        if (newsWebView != null) {
            destroyWebView();
        }
        super.onDetachedFromWindow();
    }

    private void initializeState() {
        // Fresh collections for every attach; native views left from an earlier attach are pulled
        // out of their parents before the map is replaced.
        activeRequests = new HashSet<CancelableRequest>();
        waitingJsCalls = new ArrayList<String>();
        removeNativeViewsFromParent();
        nativeViews = new HashMap<String, UtilNativeViews.NativeView>();
        webViewReady = false;
        apolloInitialized = false;
    }

    /**
     * Takes each native view out of whatever parent holds it and empties the map, so stale views
     * do not sit over a new page.
     */
    private void removeNativeViewsFromParent() {
        for (UtilNativeViews.NativeView nativeView : nativeViews.values()) {
            View view = nativeView.getView();
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }
        }
        nativeViews.clear();
    }

    /**
     * Sets up the views and the web view; the web view is populated on its first pre-draw.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setUpWebView() {
        wvContainer = (ViewGroup) findViewById(R.id.nonVideoViewGroup);
        newsWebView = (WebViewNonFocusable) findViewById(R.id.newsWebView);
        if (newsWebView == null) {
            // Detaching destroyed and removed the last one, so an attach after it gets a new one.
            newsWebView = new WebViewNonFocusable(getContext());
            newsWebView.setId(R.id.newsWebView);
            wvContainer.addView(newsWebView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        this.progress = this.findViewById(R.id.progressBarArticle);
        this.progressSlideAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_left_to_right);

        // When the animation starts or repeats after webViewReady is set, it stops itself and
        // hides the indicator, so a looping animation ends once the page has loaded.
        Animation.AnimationListener animListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (webViewReady) {
                    progress.clearAnimation();
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (webViewReady) {
                    progress.clearAnimation();
                    progress.setVisibility(View.GONE);
                }
            }
        };
        progressSlideAnimation.setAnimationListener(animListener);
        // The indicator starts hidden; ContentWebViewClient hides it again when the page finishes.
        progress.setVisibility(View.GONE);


        articleNativeHeader = findViewById(R.id.articleInfo);

        seriesAdView = (ViewGroup) findViewById(R.id.seriesAd);
        seriesLabel = (TextView) findViewById(R.id.seriesLabel);
        seriesTitle = (TextView) findViewById(R.id.seriesTitle);

        // Depends on the series views found just above and on the article passed to init.
        initSeriesSponsorshipDisplay(content);


        scrollView = (ScrollView) findViewById(R.id.scrollViewArticle);
        ViewTreeObserver scrollViewViewTreeObserver = scrollView.getViewTreeObserver();
        // The scroll-restore listener stays registered until the article carries a saved position.
        if (scrollViewViewTreeObserver.isAlive()) {
            scrollViewLayoutListener = new GlobalLayoutListenerImpl(this);
            scrollViewViewTreeObserver.addOnGlobalLayoutListener(scrollViewLayoutListener);
        }

        WebSettings settings = newsWebView.getSettings();
        // JavaScript is needed because the page script calls back through the interface registered
        // below and runs the queued calls that doWaitingJsCalls loads.
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);

        JavascriptCallbackInterface jsInterface = new JavascriptCallbackInterface(getContext());
        jsInterface.setNewsDetailInterface(new NewsDetailCallbackInterfaceImpl(this));
        // Page script reaches the callbacks under the JAVASCRIPT_INTERFACE name; the callback
        // implementation holds this container only weakly.
        newsWebView.addJavascriptInterface(jsInterface, JAVASCRIPT_INTERFACE);
        webChromeClient = new WebChromeClientCustom();
        newsWebView.setWebChromeClient(webChromeClient);

        // Populate the web view on its first pre-draw.
        ViewTreeObserver viewTreeObserver = newsWebView.getViewTreeObserver();
        // Waiting for pre-draw lets the listener hold off until a web view, an activity and a
        // context are all present.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnPreDrawListener(new PreDrawListenerImpl(this));
        }
    }

    private void populateWebView() {
        // only text content is rendered as an article page.
        if (content.getContentType() == Content.ContentType.TEXT) {
            // Only TEXT articles get a page; other types leave the web view empty. The bottom ad
            // index is computed once and used both by page assembly and by the native ad requests,
            // so the html slot and the native view refer to the same position.
            int tabletBottomPosition = getTabletBottomAdPosition(content.getBodyElements(), ledeAssetIsVertical());

            String htmlPage;
            // On a cache hit, assembly is skipped but native views are still requested below,
            // because those requests fill this attach's fresh native view map.
            if (articleHtmlCache != null) {
                if (articleHtmlCache.containsKey(content.getId())) {
                    htmlPage = articleHtmlCache.get(content.getId());
                } else {
                    htmlPage = assembleArticlePage(tabletBottomPosition);
                    articleHtmlCache.put(content.getId(), htmlPage);
                }
            } else {
                htmlPage = assembleArticlePage(tabletBottomPosition);
            }

            requestNativeViews(wvContainer, content, tabletBottomPosition);

            // Set before loading so the first page-finished event marks the page ready.
            newsWebView.setWebViewClient(new ContentWebViewClient(this));

            // The asset base URL lets the page refer to files bundled in the app's assets folder
            // by relative path.
            newsWebView.loadDataWithBaseURL("file:///android_asset/", htmlPage, "text/html", "utf-8", null);
        }
    }

    /**
     * Restores the saved scroll position after layout, holding the container weakly. It does
     * nothing until the article has a tag, then removes itself so the restore runs once, using the
     * renamed removal method on Jelly Bean and later.
     */
    private static class GlobalLayoutListenerImpl implements ViewTreeObserver.OnGlobalLayoutListener {
        private WeakReference<NewsDetailsContainer> weakRef;

        private GlobalLayoutListenerImpl(NewsDetailsContainer container) {
            this.weakRef = new WeakReference<>(container);
        }

        @Override
        public void onGlobalLayout() {
            NewsDetailsContainer container = weakRef.get();
            if (container != null && container.content != null && container.content.getTag() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    container.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    container.scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int current = container.scrollView.getScrollY();
                // The tag is cast to int, so it must hold the Integer stored by
                // onDetachedFromWindow.
                int pos = (int) container.content.getTag();

                // A zero position or one equal to the current offset needs no scroll.
                if (pos > 0 && pos != current) {
                    container.scrollView.scrollTo(0, pos);
                }
            }
        }
    }

    private boolean handleUrl(String url) {
        boolean handled = false;
        Log.d(this.getClass().getSimpleName(), "URL from WebView: " + url);

        if (url != null) {
            Matcher matcher = prestoRegex.matcher(url);
            String usatPrefix = "usat://";
            if (url.startsWith(usatPrefix)) {
                String command = url.substring(usatPrefix.length());
                if (command.equals("share/article")) {
                    if (content == null) {
                        return false;
                    } else {
                        Intent intent = SharingUtility.createShareArticleIntent(getContext(), content);
                        getContext().startActivity(intent);
                    }

                } else if (command.startsWith("photo/detail")) {
                    String idString;
                    // Takes the id after the last slash and drops any query: both
                    // photo/detail/12345?x=1 and photo/detail/12345 give 12345.
                    if (command.indexOf("?") != -1) {
                        idString = command.substring(command.lastIndexOf("/") + 1, command.lastIndexOf("?"));
                    } else {
                        idString = command.substring(command.lastIndexOf("/") + 1);
                    }
                    Image image = null;

                    // Asset ids are compared as strings; if several match, the last one wins, and
                    // it is cast to Image.
                    for (Asset asset : content.getAssets()) {
                        if (idString.equals(asset.getId() + "")) {
                            image = (Image) asset;
                        }
                    }

                    if (image != null) {
                        transitionToEnlargedPhotoActivity(image);
                    }
                } else if (command.startsWith("videoplaylist")) {

                }

            } else if (matcher.matches() && activity != null) {
                // Group 1 of the pattern is read as the article id, converted by safelyParseLong
                // and passed to the breaking news activity.
                String articleId = matcher.group(1);
                long contentId = GeneralUtilities.safelyParseLong(articleId);

                Intent launch = new Intent();
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launch.setClass(activity, ActivityBreakingNews.class);
                launch.putExtra(StringTags.ARTICLE_ID, contentId);
                activity.startActivity(launch);
            } else {
                // Any other link goes to whatever app handles ACTION_VIEW for the URI;
                // startActivity throws ActivityNotFoundException if none does.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                getContext().startActivity(i);
            }
            handled = true;
        }

        return handled;
    }

    /**
     * Generate the html for a native ad view based on the specified parameters
     *
     * @param adPosition A mustache id for the div element passed into the template.
     * @param deviceBucket Specifies which device bucket, phone or tablet we are in.
     * @param adSize The size of the native ad view to create.
     */
    private String constructAdHtml(String adPosition, String deviceBucket, AdSize adSize) {
        // A null size yields an empty string, so a position with no configured size adds nothing
        // to the page.
        String nativeHtml = "";

        if (adSize != null) {

            int width = adSize.getWidth();
            // getWidth and getHeight are in dp, while requestNativeAd sizes the native view with
            // getHeightInPixels.
            int height = adSize.getHeight();

            nativeHtml = UtilNews.replaceInTemplate(UtilNews.getAndroidAssetFile(getContext(), "asset.native.html"), "id", adPosition);
            nativeHtml = UtilNews.replaceInTemplate(nativeHtml, "width", "" + width);
            nativeHtml = UtilNews.replaceInTemplate(nativeHtml, "height", "" + height);

            // Tablet ads float right inside the text flow; phone ads skip the float replacement.
            if (deviceBucket.equals(TABLET)) {
                nativeHtml = UtilNews.replaceInTemplate(nativeHtml, "float", "right");
            }
        }
        return nativeHtml;
    }

    /**
     * This method retrieves the DFP ad {@link AdSize} that corresponds to the specified adPosition and cst.
     *
     * @param adPosition mustache id for the div element containing the add view rendered by {@link #constructAdHtml(String, String, AdSize)}
     * @param cst Cst value used for DFP ad targeting
     * @return null if an AdSize is not found for the given adPosition and cst.
     */
    private AdSize getAdSize(String adPosition, String cst) {
        // Only the first configured size is used, the same rule requestNativeAd follows when
        // building the native view.
        AdDetails adDetails = DfpAdUtility.getBannerAd(getContext().getApplicationContext(), adConfig, cst, adPosition);
        AdSize[] adSizes = adDetails.getAdSizes();
        return adSizes == null || adSizes.length <= 0 ? null : adSizes[0];
    }

    /**
     * Requests a {@link AdSize} based on the given adPosition and cst and generate a native ad that will be attached to the web view
     *
     * @param container parent ViewGroup of the ad view to be added
     * @param adPosition A mustache id for the div element passed into the template.
     * @param cst Cst value used for DFP ad targeting
     */
    private AdSize requestNativeAd(ViewGroup container, String adPosition, String cst) {
        // Returns null and builds no view when the position has no sizes. Otherwise it builds a
        // native view as tall as the first size in pixels, stores it, and tries to attach it right
        // away.
        AdSize sizeRequested = null;

        AdDetails adDetails = DfpAdUtility.getBannerAd(getContext().getApplicationContext(), adConfig, cst, adPosition);

        AdSize[] adSizes = adDetails.getAdSizes();

        if (adSizes != null && adSizes.length > 0) {
            sizeRequested = adSizes[0];
            int heightPixels = sizeRequested.getHeightInPixels(getContext());
            UtilNativeViews.NativeView nativeAd = UtilNativeViews.buildNativeAdView(activity, container, adConfig, adPosition, content, heightPixels);
            UtilNativeViews.putViewData(nativeViews, nativeAd);

            tryInitializeNativeViews();
        }
        return sizeRequested;
    }

    /**
     * @param bodyElements the body elements of the article
     * @param verticalLedeAsset true if the article has a vertical lede asset; false, otherwise
     * @return the tablet position of the lower tablet ad in the story as a 0-based paragraph index
     */
    private int getTabletBottomAdPosition(List<? extends BodyElement> bodyElements, boolean verticalLedeAsset) {
        // Returns -1 unless the body has more than MIN_PARAS_FOR_BOTTOM_AD elements. Three indexes
        // slide along the text elements: textPosition3 is the latest text, and textPosition1 is
        // the one finally returned.
        int textPosition1 = -1;
        int textPosition2 = -1;
        int textPosition3 = -1;
        int lastTextPosition = -2; // so init is different from -1
        int topAdPosition = getTabletTopAdPosition(verticalLedeAsset);
        final int size = bodyElements.size();

        // Twelve or fewer elements, texts or not, never get a tablet bottom ad.
        if (size > MIN_PARAS_FOR_BOTTOM_AD) {

            for (int i = 0; i < size; i++) {
                BodyElement be = bodyElements.get(i);
                BodyElement.BodyElementType elementType = be.getType();
                if (elementType == BodyElement.BodyElementType.TEXT) {

                    // if more than one text in a row, only count the last one per block of texts
                    if (lastTextPosition == i - 1) {
                        // Only a text that directly follows another text shifts the indexes.
                        // textPosition3 moves into textPosition2, and textPosition2 moves into
                        // textPosition1 only once the index is at least MIN_PARAS_BETWEEN_ADS past
                        // the top ad. A text that follows a non-text element shifts nothing.
                        if ((textPosition2 > -1) && (i - topAdPosition >= MIN_PARAS_BETWEEN_ADS)) {
                            textPosition1 = textPosition2;
                            textPosition2 = textPosition3;
                        } else if (textPosition3 > -1) {
                            textPosition2 = textPosition3;
                        }
                    }
                    lastTextPosition = i;
                    textPosition3 = i;
                }
            }
        }

        // Example with 13 text paragraphs and the top ad at 0: shifting into textPosition1 starts
        // at index 9 (value 7) and ends at index 12 with 10, two texts before the last.
        return textPosition1;
    }

    /**
     * This method kicks off the native ad load process for the articles tablet and phone ads, and
     * for any galleries.
     */
    private void requestNativeViews(ViewGroup parent, Article content, int tabletBottomAdPosition) {

        // top banner ad.  goes on both phones and tablets.
        requestNativeAd(parent, AD_POSITION_TOP, content.getCst());

        // bottom banner ad.  on tablets only when a bottom position was found
        if (!getContext().getResources().getBoolean(R.bool.isTablet) || tabletBottomAdPosition > -1) {
            // Phones always request the bottom ad, which goes in the footer. Tablets request it
            // only when a slot was found, which matches where assembleArticlePage inserts its
            // html.
            requestNativeAd(parent, AD_POSITION_BOTTOM, content.getCst());
        }

        List<? extends BodyElement> bodyElements = content.getBodyElements();
        for (BodyElement be : bodyElements) {
            if (be.getType() == BodyElement.BodyElementType.ASSET_REFERENCE) {
                // Asset references hold numeric ids, and parseLong throws NumberFormatException on
                // any other value. Unknown ids are skipped, and only PHOTOS assets, cast to
                // AssetGallery, start a gallery request.
                Long assetId = Long.parseLong(be.getValue());
                Asset asset = content.getAsset(assetId);
                if (asset == null) {
                    continue;
                } else if (asset.getContentType() == Content.ContentType.PHOTOS) {
                    AssetGallery gallery = (AssetGallery) asset;
                    requestGallery(gallery);
                }
            }
        }
    }

    /**
     * This method returns the tablet position of the top tablet ad in the story
     *
     * @return the position of the top tablet ad in the story as a zero based index
     */
    private int getTabletTopAdPosition(boolean verticalLedeAsset) {
        // Index 2 puts the ad html before the third body element, so it sits after the lede
        // reference and the element that follows it.
        return verticalLedeAsset ?
                FLOAT_AD_PARA_FOR_VERTICAL_LEDE :
                0;
    }

    /**
     * The lede is only ever the first body element, and only when it is an asset reference; an
     * empty or missing body, or an id with no asset, gives null.
     */
    private Asset getLedeAsset() {
        Asset ledeAsset = null;
        if (content.getBodyElements() != null && content.getBodyElements().size() > 0 &&
                content.getBodyElements().get(0).getType() == BodyElement.BodyElementType.ASSET_REFERENCE) {
            Long assetId = Long.parseLong(content.getBodyElements().get(0).getValue());
            ledeAsset = content.getAsset(assetId);
        }
        return ledeAsset;
    }

    /**
     * False when there is no lede; otherwise true only when UtilAsset reports the lede's
     * orientation as VERTICAL.
     */
    private boolean ledeAssetIsVertical() {
        boolean verticalLedeAsset = false;
        Asset ledeAsset = getLedeAsset();
        if (ledeAsset != null) {
            verticalLedeAsset = UtilAsset.getAssetOrientation(ledeAsset) == Image.Orientation.VERTICAL;
        }
        return verticalLedeAsset;
    }

    /**
     * Fills the template's placeholders for lede html, device class, section, subsection, font
     * size, byline, timestamp, body and, on phones, footer. The body is built by walking the
     * elements in order and inserting ad html at the chosen indexes.
     */
    private String assembleArticlePage(int tabletBottomAdPosition) {
        String htmlPage = UtilNews.getAndroidAssetFile(getContext(), "template.html").toString();

        boolean verticalLedeAsset = ledeAssetIsVertical();

        {
            // -1 means there is no lede; the loop compares each referenced asset id against it so
            // the lede is not rendered twice.
            long leadAssetId = -1;
            Asset ledeAsset = getLedeAsset();
            if (ledeAsset != null) {
                leadAssetId = ledeAsset.getId();
                String ledeAssetCode = UtilNews.getAssetHtml(getContext(), ledeAsset, newsWebView);
                htmlPage = UtilNews.replaceInTemplate(htmlPage, "lede-asset", ledeAssetCode);
            }

            String deviceBucket;
            if (getContext().getResources().getBoolean(R.bool.isTablet)) {
                deviceBucket = TABLET;
            } else {
                deviceBucket = PHONE;
            }
            htmlPage = UtilNews.replaceInTemplate(htmlPage, "deviceClass", deviceBucket);

            Categorization ssts = content.getSsts();
            htmlPage = UtilNews.replaceInTemplate(htmlPage, "ssts-section",ssts.getSection());

            String subsection;
            // A null or empty subsection falls back to the section name.
            if(ssts.getSubsection()==null || ssts.getSubsection().isEmpty()) {
                subsection = ssts.getSection();
            } else {
                subsection = ssts.getSubsection();
            }
            htmlPage = UtilNews.replaceInTemplate(htmlPage, "ssts-subsection", subsection);
            
            float ems = UtilAsset.getEm(textSize);
            htmlPage = UtilNews.replaceInTemplate(htmlPage, "fontSize", ems + "");
            htmlPage = UtilNews.replaceInTemplate(htmlPage, "byline", content.getAuthor());
            // Epoch seconds: milliseconds divided by 1000, so 1500000000123 ms becomes 1500000000.
            htmlPage = UtilNews.replaceInTemplate(htmlPage, "timestamp", (content.getDateModified().getTimeInMillis() / 1000) + "");

            List<? extends BodyElement> bodyElements = content.getBodyElements();
            StringBuilder bodyText = new StringBuilder();

            // top banner ad.
            String topAdCode = constructAdHtml(AD_POSITION_TOP, deviceBucket, getAdSize(AD_POSITION_TOP, content.getCst()));
            int tabletTopAdPosition = getTabletTopAdPosition(verticalLedeAsset);
            // Phones put the top ad before all body elements; tablets insert it inside the loop
            // below.
            if (deviceBucket.equals(PHONE)) {
                bodyText.append(topAdCode);
            }

            // bottom banner ad.  on phones it goes into the footer.
            String bottomAdCode = constructAdHtml(AD_POSITION_BOTTOM, deviceBucket, getAdSize(AD_POSITION_BOTTOM, content.getCst()));

            for (int i = 0; i < bodyElements.size(); i++) {
                BodyElement be = bodyElements.get(i);
                BodyElement.BodyElementType elementType = be.getType();

                if (deviceBucket.equals(TABLET)) {
                    // When both indexes fall on the same element the top ad comes first; an index
                    // of -1 or one past the last element inserts nothing.
                    if (i == tabletTopAdPosition) {
                        bodyText.append(topAdCode);
                    }
                    if (i == tabletBottomAdPosition) {
                        bodyText.append(bottomAdCode);
                    }
                }

                // Elements that are neither TEXT nor ASSET_REFERENCE add nothing to the body.
                if (elementType == BodyElement.BodyElementType.TEXT) {
                    bodyText.append(be.getValue());
                } else if (elementType == BodyElement.BodyElementType.ASSET_REFERENCE) {
                    // if it's the lede asset, it was included above
                    Long assetId = Long.parseLong(be.getValue());
                    // The boxed id is unboxed to long here, so the comparison is by value and the
                    // lede reference is skipped wherever it appears.
                    if (leadAssetId != assetId) {
                        Asset asset = content.getAsset(assetId);
                        String assetHtml = UtilNews.getAssetHtml(getContext(), asset, newsWebView);
                        bodyText.append(assetHtml);
                    }
                }
            }

            htmlPage = UtilNews.replaceInTemplate(htmlPage, "body", bodyText.toString());

            if (deviceBucket.equals(PHONE)) {
                htmlPage = UtilNews.replaceInTemplate(htmlPage, "footer", bottomAdCode);
            }
        }
        return htmlPage;
    }

    /**
     * The request is recorded so destroyWebView can cancel it; its result reaches loadGallery
     * through a callback that holds this container weakly.
     */
    private void requestGallery(AssetGallery gallery) {
        UtilGallery.NativeGalleryInterface callbackInterface = new MyNativeGalleryInterface(this);
        CancelableRequest request = UtilGallery.getGalleryRequest(callbackInterface, gallery, getContext());
        activeRequests.add(request);
    }

    /**
     * Builds an inline gallery view for a loaded feed and registers it as a native view. The ad
     * frequency is 0 when no transitional_gallery ad is configured. The adapter is kept so
     * destroyWebView can free its memory.
     */
    private void loadGallery(AssetGallery assetGallery, GalleryFeed gallery) {
        List<? extends Image> slides = gallery.getSlides();

        // With no context nothing is built, so results that arrive too late are dropped.
        if (getContext() != null) {
            AdConfiguration adConfig = ApplicationConfiguration.getAppConfig(getContext()).getAdConfiguration();
            boolean hasTransitional = DfpAdUtility.isAdConfigured(getContext(), adConfig, "transitional_gallery");

            TransitionalItemProvider itemProvider =
                    new TransitionalItemProvider(slides, 0,
                            adConfig.getInlineGalleryFirstAdAfterSlideNumber(),
                            hasTransitional ? adConfig.getInlineGalleryAdFrequency() : 0);
            AdapterInlineGallery adapter = new AdapterInlineGallery(getContext(), wvContainer,
                    new OnInlineGalleryClickImpl(this), assetGallery, gallery, itemProvider);
            galleryAdapters.add(adapter);
            UtilNativeViews.NativeView nativeGallery = UtilGallery.buildNativeGalleryView(getContext(), wvContainer, gallery.getId(), gallery, adapter);
            if (nativeGallery != null) {
                UtilNativeViews.putViewData(nativeViews, nativeGallery);
            }

            tryInitializeNativeViews();
        }
    }

    /**
     * The queue runs only once the page has finished loading and its script has reported init;
     * whichever of the two happens last starts the first call.
     */
    private void tryDoWaitingJsCalls() {
        if (webViewReady && apolloInitialized) {
            doWaitingJsCalls();
        }
    }

    /**
     * Loads one queued call at a time. Each load installs JsCallbackWebViewClient, whose
     * page-finished callback returns here for the next call. When the queue is empty or either
     * flag is false, the queue is cleared and NoJsWebViewClient takes over; it still routes links
     * but no longer marks the page ready.
     */
    private void doWaitingJsCalls() {
        if (webViewReady && apolloInitialized && waitingJsCalls.size() > 0) {
            newsWebView.setWebViewClient(new JsCallbackWebViewClient(this));
            String jsCall = waitingJsCalls.get(0);
            waitingJsCalls.remove(0);
            newsWebView.loadUrl(jsCall);
        } else {
            waitingJsCalls.clear();
            newsWebView.setWebViewClient(new NoJsWebViewClient(this));
        }
    }

    /**
     * Attaches the known native views to the web view container at the current scroll position,
     * as long as an activity is set.
     */
    private void tryInitializeNativeViews() {
        // Called after every new view, position report or readiness change, so it can run many
        // times; the web view's own scroll offset is passed along for placement.
        final int scrollY = newsWebView.getScrollY();
        if (activity != null) {
            UtilNativeViews.attachNativeViews(getContext(), wvContainer, nativeViews, scrollY);
        }
    }


    public float getTextSize() {
        return textSize;
    }

    private void transitionToEnlargedPhotoActivity(Image image) {
        // Tracking happens even without an activity; only the launch and the fade transition need
        // one.
        AnalyticsUtility.trackPhoto(image.getCrop("4_3"), getContext(), image, null);

        if (activity != null) {
            Intent enlargedPhotoIntent = NewsUiHelper.getEnlargedPhotoActivityIntent(image, activity);
            getContext().startActivity(enlargedPhotoIntent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Lets the owner set or clear the activity, which gates native view attachment and several
     * launches; attaching replaces it with the context.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Cancels pending requests, detaches the javascript interface and clients, and destroys the
     * web view together with its native views and gallery adapters.
     */
    public void destroyWebView(){
        // Needs newsWebView to be non-null; onDetachedFromWindow checks this before calling.
        if (activeRequests != null) {
            for (CancelableRequest request : activeRequests) {
                if (request != null) {
                    request.cancel();
                }
            }
        }

        webViewReady = false;
        // The interface is removed first so page script can no longer reach the callbacks during
        // teardown.
        newsWebView.removeJavascriptInterface(NewsDetailsContainer.JAVASCRIPT_INTERFACE);
        waitingJsCalls.clear();
        // Blank clients replace the custom ones on API levels above ICE_CREAM_SANDWICH_MR1, so
        // late events from this web view no longer reach the container.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            newsWebView.setWebViewClient(new WebViewClient());
            newsWebView.setWebChromeClient(new WebChromeClient());
        }
        // Removed before destroy, so findViewById misses it on the next attach and setUpWebView
        // creates a new one.
        wvContainer.removeView(newsWebView);
        newsWebView.destroy();
        removeNativeViewsFromParent();
        for (AdapterInlineGallery adapter : galleryAdapters) {
            adapter.freeUpMemory();
        }
    }

    /**
     * Adapters created by loadGallery, kept only so destroyWebView can call freeUpMemory on each.
     */
    private List<AdapterInlineGallery> galleryAdapters = new ArrayList<>();


    /**
     * Takes effect in populateWebView, which runs on the web view's first pre-draw.
     */
    public void setArticleHtmlCache(Map<Long, String> articleHtmlCache) {
        this.articleHtmlCache = articleHtmlCache;
    }

    /**
     * Returns early for an article with no series, or when the sponsor ad is already visible, so a
     * second ad is not requested. Otherwise the series label and title show at once, and the
     * listener later either shows the ad with the sponsored label or hides it with the plain
     * label.
     */
    private void initSeriesSponsorshipDisplay(Article article) {
        String articleSeriesName = article.getSeries();
        if (GeneralUtilities.isNull(articleSeriesName) || seriesAdView.getVisibility() == View.VISIBLE) {
            return;
        }

        seriesLabel.setVisibility(View.VISIBLE);
        seriesTitle.setVisibility(View.VISIBLE);
        seriesTitle.setText(articleSeriesName);

        // Targeting: lowercase story page type, series name, title and topic.
        AdParams adParams = new AdParams(
                DfpAdUtility.PageTypes.STORY.toString().toLowerCase(Locale.US),
                articleSeriesName,
                article.getTitle(),
                article.getTopic(),
                null,
                null);

        DfpAdUtility.DfpRequestListener listener = new SeriesSponsorhipAdListener(this);
        DfpAdRetriever retriever = new DfpAdRetriever(activity, adConfig, AD_POSITION_SERIES_SPONSOR, article.getCst(), adParams, listener, false, "Article");

        // When this returns null nothing is added, and only the listener changes the views.
        View adView = retriever.getDfpAd(seriesAdView);

        if (adView != null) {
            seriesAdView.addView(adView);
        }
    }

    //region INNER CLASSES

    private static class SeriesSponsorhipAdListener implements DfpAdUtility.DfpRequestListener {

        /**
         * Held weakly so a pending ad request does not keep a detached container in memory.
         */
        private WeakReference<NewsDetailsContainer> ref;

        private SeriesSponsorhipAdListener(NewsDetailsContainer container) {
            this.ref = new WeakReference<>(container);
        }

        @Override
        public void onAdRetrieved(String adPosition) {
            NewsDetailsContainer c = ref.get();
            if (c == null || c.getContext() == null) {
                return;
            }
            c.seriesAdView.setVisibility(View.VISIBLE);
            c.seriesLabel.setText(c.getContext().getString(R.string.sponsored_series_label));
        }

        @Override
        public void onAdNotRetrieved(String adPosition) {
            NewsDetailsContainer c = ref.get();
            if (c == null || c.getContext() == null) {
                return;
            }
            c.seriesAdView.setVisibility(View.GONE);
            c.seriesLabel.setText(c.getContext().getString(R.string.series_label));
        }
    }

    /**
     * First client of each page load. On page finish it marks the web view ready, attaches native
     * views already known, runs queued calls if script init has been reported, and swaps the
     * progress indicator for the page.
     */
    private static class ContentWebViewClient extends WebViewClient {
        private WeakReference<NewsDetailsContainer> ref;

        private ContentWebViewClient(NewsDetailsContainer container) {
            this.ref = new WeakReference<>(container);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            NewsDetailsContainer container = ref.get();
            return container != null ? container.handleUrl(url) : false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            NewsDetailsContainer container = ref.get();
            if (container != null) {
                container.webViewReady = true;
                container.tryInitializeNativeViews();
                container.tryDoWaitingJsCalls();
                container.progress.setVisibility(View.GONE);
                container.newsWebView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        }
    }

    /**
     * Client used after the call queue drains: it routes links and leaves readiness unchanged.
     */
    private static class NoJsWebViewClient extends WebViewClient {
        private WeakReference<NewsDetailsContainer> ref;

        private NoJsWebViewClient(NewsDetailsContainer container) {
            this.ref = new WeakReference<>(container);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            NewsDetailsContainer container = ref.get();
            return container != null ? container.handleUrl(url) : false;
        }
    }

    /**
     * Client active while queued calls load; each finished load pulls the next call from the
     * queue.
     */
    private static class JsCallbackWebViewClient extends WebViewClient {
        private WeakReference<NewsDetailsContainer> ref;

        private JsCallbackWebViewClient(NewsDetailsContainer container) {
            this.ref = new WeakReference<>(container);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            NewsDetailsContainer container = ref.get();
            return container != null ? container.handleUrl(url) : false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            NewsDetailsContainer container = ref.get();
            if (container != null) {
                container.doWaitingJsCalls();
            }
        }
    }

    /**
     * Populates the page on the first pre-draw at which a web view, an activity and a context are
     * all present; until then it stays registered and checks again on every pre-draw. Returning
     * true lets each draw go ahead.
     */
    private static class PreDrawListenerImpl implements ViewTreeObserver.OnPreDrawListener {
        private WeakReference<NewsDetailsContainer> weakRef;

        private PreDrawListenerImpl(NewsDetailsContainer container) {
            this.weakRef = new WeakReference<>(container);
        }

        @Override
        public boolean onPreDraw() {
            NewsDetailsContainer container = weakRef.get();
            if (container != null && container.newsWebView != null && container.activity != null && container.getContext() != null) {
                container.newsWebView.getViewTreeObserver().removeOnPreDrawListener(this);
                container.populateWebView();
            }
            return true;
        }
    }


    /**
     * Receives page script callbacks through JavascriptCallbackInterface. Callbacks that change
     * state post their work to the UI thread through the activity and are ignored once the
     * container is gone or detached.
     */
    private static class NewsDetailCallbackInterfaceImpl implements JavascriptCallbackInterface.NewsDetailCallbackInterface {
        private WeakReference<NewsDetailsContainer> ref;

        private NewsDetailCallbackInterfaceImpl(NewsDetailsContainer container) {
            this.ref = new WeakReference<>(container);
        }

        @Override
        public void onGdInit() {
            // Sets the script-init flag, which together with webViewReady opens the call queue,
            // and retries native view attachment now that the script is up.
            final NewsDetailsContainer c = ref.get();
            if (c != null && c.activity != null) {
                c.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        c.apolloInitialized = true;
                        c.tryInitializeNativeViews();
                        c.tryDoWaitingJsCalls();
                    }
                });
            }
        }

        @Override
        public void onNativeComponentPosition(final String id, final int position) {
            final NewsDetailsContainer c = ref.get();
            if (c != null && c.activity != null) {
                c.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each position report is stored under its id through putViewData, and
                        // attachment is retried so the view with that id can be placed at the
                        // reported offset.
                        UtilNativeViews.NativeView nativeView = new UtilNativeViews.NativeView(id, position);
                        UtilNativeViews.putViewData(c.nativeViews, nativeView);
                        c.tryInitializeNativeViews();
                    }
                });
            }
        }

        @Override
        public void onVideoOpen(long id, long time) {
            final NewsDetailsContainer c = ref.get();
            if (c != null && c.content != null && c.getContext() != null) {
                // The id is expected to belong to a Video asset of this article, since the asset
                // is cast to Video; its web URL and cst go into the intent from NewsUiHelper.
                Video video = (Video) c.content.getAsset(id);
                AnalyticsUtility.trackVideo(video, false, -1, null, c.getContext());
                Intent intent = NewsUiHelper.getEmbeddedVideoActivityIntent(c.getContext(), video, c.content);
                intent.putExtra(StringTags.VIDEO_URL, video.getWebUrl());
                intent.putExtra(StringTags.CST, video.getCst());
                c.getContext().startActivity(intent);
            }
        }

        @Override
        public void onOembedOpen(long id) {
            final NewsDetailsContainer c = ref.get();
            if (c != null && c.content != null && c.getContext() != null) {
                // Opens the embed's own URL with ACTION_VIEW, outside the app.
                Oembed oembed = (Oembed) c.content.getAsset(id);
                String url = oembed.getUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                c.getContext().startActivity(i);
            }
        }

        @Override
        public void onTrackClick(long id, String provider) {
            final NewsDetailsContainer c = ref.get();
            if (c != null && c.getContext() != null) {
                Matcher matcher = prestoRegex.matcher(provider);
                // A provider matching the article pattern is tracked as internal, and any other
                // provider by its own string; it is joined with smartembedlink and the id by
                // pipeDelimit.
                String actionName = matcher.matches() ? "internal" : provider;
                String action = OmnitureTracker.pipeDelimit("smartembedlink", id + "", actionName);
                OmnitureTracker.trackAction(action, null, c.getContext());
            }

        }

        @Override
        public void onVideoPlaylistOpen(long id) {
            final NewsDetailsContainer c = ref.get();
            if (c != null && c.getContext() != null) {
                // The asset is cast to VideoPlaylist, tracked, and only its id is passed to the
                // playlist activity in a new task.
                VideoPlaylist videoPlaylist = (VideoPlaylist) c.content.getAsset(id);
                AnalyticsUtility.trackVideoPlaylist(c.getContext(), videoPlaylist, false);
                Intent intent = new Intent(c.getContext(), ActivityVideoPlaylist.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(StringTags.VIDEO_PLAYLIST_ID, videoPlaylist.getId());
                c.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Gallery taps open the fullscreen gallery at the tapped asset, but only while an activity is
     * set.
     */
    private static class OnInlineGalleryClickImpl implements AdapterInlineGallery.InlineGalleryCallback {
        private WeakReference<NewsDetailsContainer> ref;

        private OnInlineGalleryClickImpl(NewsDetailsContainer container) {
            this.ref = new WeakReference<>(container);
        }

        @Override
        public void onInlineGalleryClick(long galleryId, long assetId, String cst, String section) {
            NewsDetailsContainer container = ref.get();
            if (container != null && container.activity != null) {
                UtilGallery.launchFullscreenGallery(container.activity, galleryId, assetId, section, cst);
            }
        }
    }

    /**
     * Forwards a loaded gallery feed to loadGallery while the container is alive and has a
     * context.
     */
    private static class MyNativeGalleryInterface implements UtilGallery.NativeGalleryInterface {
        private WeakReference<NewsDetailsContainer> ref;

        private MyNativeGalleryInterface(NewsDetailsContainer container) {
            this.ref = new WeakReference<>(container);
        }

        @Override
        public void loadGallery(AssetGallery assetGallery, GalleryFeed gallery) {
            NewsDetailsContainer container = ref.get();
            if (container != null && container.getContext() != null) {
                container.loadGallery(assetGallery, gallery);
            }
        }
    }

    //endregion

    public static final String JAVASCRIPT_INTERFACE = "Android";
    /**
     * Static, so it is compiled by the first init and shared by all containers; handleUrl reads
     * group 1 of a match as an article id, and onTrackClick only tests for a match.
     */
    private static Pattern prestoRegex;
}
