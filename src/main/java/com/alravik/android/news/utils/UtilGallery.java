package com.alravik.android.news.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.GalleryFeed;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.AdapterInlineGallery;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityGallery;
import com.alravik.android.news.ui.view.InlineViewPager;

public class UtilGallery {
    public static final String GALLERY_COUNT_OVERLAY = "gallery_count_overlay";

    /**
     * gets a configured NativeView that when built and loaded (manually by caller function) is ready to be appended to the DOM
     * @param context
     * @param parentGroup
     * @param galleryId
     * @param gallery
     * @param adapter
     * @return
     */
    public static UtilNativeViews.NativeView buildNativeGalleryView(Context context, ViewGroup parentGroup, long galleryId, GalleryFeed gallery, AdapterInlineGallery adapter) {
        // Get the gallery view from the file
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup galleryLayout = (ViewGroup)inflater.inflate(R.layout.article_gallery_asset, parentGroup, false);

        // Set the adapter / click
        final InlineViewPager viewPager = (InlineViewPager)galleryLayout.findViewById(R.id.inlineGallery);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // move the image to focused, if any focus defined
        Long imageId = (Long)gallery.getTag();
        if(imageId != null){
            viewPager.setCurrentItem(adapter.getPositionFromId(imageId));
        }
        // Set image position when scrolling through gallery
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                Content itemAt = (Content) adapter.getItem(position);
                if(itemAt != null) {
                    gallery.setTag(itemAt.getId());
                    adapter.trackGalleryAnalytics(position);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                View galleryOverlay = viewPager.findViewWithTag(GALLERY_COUNT_OVERLAY);
                if (galleryOverlay != null && galleryOverlay.getVisibility() == View.VISIBLE && state == ViewPager.SCROLL_STATE_DRAGGING) {
                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(500);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                galleryOverlay.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        galleryOverlay.startAnimation(animation);
                }
            }
        });

        // Set up width and height - height is set once during initialization
        int margin = (int) context.getResources().getDimension(R.dimen.article_margin);
        int width = UtilAsset.getWidthDp(context, parentGroup, margin);         // the full width dp of the viewPager
        int height = getNativeGalleryHeight(context, width);                    // the height in DP of the fixed height designed for the viewpager
        int heightPixels = UtilAsset.getPx(context, height);
        viewPager.setPeekingWidth(UtilAsset.getMarginPixels(context, parentGroup, margin));

        // Build View and add
        UtilNativeViews.NativeView nativeGallery = new UtilNativeViews.NativeView("" + galleryId, galleryLayout, heightPixels); // height is static
        return nativeGallery;
    }
    /**
     * Interface to get callback for gallery asset load
     */
    public interface NativeGalleryInterface {
        void loadGallery(AssetGallery oldGallery, GalleryFeed newGallery);
    }
    /**
     * Get the cancelable request intended to perform the gallery load from the retrieval interface
     * Use the interface above to get the callback when it's done
     * @param callbackInterface
     * @param gallery
     * @param context
     * @return
     */
    public static CancelableRequest getGalleryRequest(final NativeGalleryInterface callbackInterface, final AssetGallery gallery, Context context) {
        ContentRetrievalListener<GalleryFeed> loadGalleryListener = new ContentRetrievalListener<GalleryFeed>() {
            @Override
            public void onResponse(GalleryFeed galleryFeed) {
                callbackInterface.loadGallery(gallery, galleryFeed);
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
            }
        };
        CancelableRequest request = NewsContent.loadGallery(UrlProducer.produceApiGalleryUrl(context, gallery.getId()), ContentRetriever.CachePolicy.STRICT_FRESHNESS, loadGalleryListener);
        return request;
    }
    /**
     * Launch using activity call the fullscreen gallery passing in the gallery and image ids
     * @param context
     * @param galleryId
     * @param srcAssetId
     */
    public static void launchFullscreenGallery(Activity context, long galleryId, long srcAssetId, String originationSection, String cst) {
        context.startActivity(getFullscreenGalleryIntent(context, galleryId, srcAssetId, originationSection, cst));
    }

    /**
     * Get the intent used to launch the full screen image gallery
     * @param context
     * @param galleryId
     * @param srcAssetId
     * @param originationSection
     * @param cst
     * @return
     */
    public static Intent getFullscreenGalleryIntent(Activity context, long galleryId, long srcAssetId, String originationSection, String cst) {
        Intent gallery = new Intent(context, ActivityGallery.class);
        gallery.putExtra(StringTags.GALLERY_ID, ""+galleryId);
        gallery.putExtra(StringTags.GALLERY_IMAGE_ID, srcAssetId);
        gallery.putExtra(StringTags.CST, cst);
        gallery.putExtra(StringTags.GALLERY_ORIGINATION_SECTION, originationSection);
        return gallery;
    }
    /**
     * returns the dp for the gallery's native height, given the ideal width through an image
     * @param context used to fetch the min from resources
     * @param width
     * @return
     */
    public static int getNativeGalleryHeight(Context context, int width) {
        int height = UtilAsset.getHeightFromWidth(width, Image.Orientation.HORIZONTAL, 4.0f, 3.0f);
        int min = context.getResources().getInteger(R.integer.inlineGalleryFixedHeight);
        return Math.max(height, min);
    }
}
