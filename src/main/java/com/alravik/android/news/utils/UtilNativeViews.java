/*
 * Keeps views drawn natively over a web-rendered article, keyed by id, and places them at vertical
 * offsets. Entries can arrive in parts: putViewData merges a view with its height and a dp
 * position under one id, with -1 meaning unknown, and attachNativeViews adds and positions only
 * entries that have both. buildNativeAdView yields such a part for a banner ad, with a height but
 * no position.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.DfpAdUtility;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.news.R;

import java.util.Locale;
import java.util.Map;

public class UtilNativeViews {
    /**
     * Attach any unattached Nativeviews to the scrolling view and set their y position
     * @param context Context
     * @param webViewLayout Overall WebView Layout (relative)
     * @param nativeViewPositions
     * @param supContentViewHeight
     */
    public static void attachNativeViews(Context context, final ViewGroup webViewLayout, final Map<String, NativeView> nativeViewPositions, final int supContentViewHeight) {
        // Entries still missing a position or a view are skipped, and a later call places them
        // once putViewData has filled them in.
        for (String key : nativeViewPositions.keySet()) {
            NativeView nativeView = nativeViewPositions.get(key);

            int yIn = nativeView.getPosition();
            View nativeViewDetail = nativeView.getView();
            if (yIn != -1 && nativeViewDetail != null) {
                // The dp position becomes pixels and is then shifted by supContentViewHeight,
                // which is in pixels: 100 dp at density 2 gives 200 px, minus 50 gives a y of 150.
                int yPx = UtilAsset.getPx(context, yIn);
                yPx = yPx - supContentViewHeight;

                // Adding only views with no parent lets repeat calls move existing views instead
                // of adding them twice.
                if (nativeViewDetail.getParent() == null) {
                    webViewLayout.addView(nativeViewDetail);
                }
                nativeViewDetail.setY(yPx);
            }
        }
    }

    /**
     * NativeView data structure
     */
    public static class NativeView {
        private String id = null;
        /**
         * -1 marks position and viewHeight as unset; putViewData never lets -1 overwrite a known
         * position.
         */
        private int position = -1;
        private View view = null;
        private int viewHeight = -1;

        public NativeView(String id, int position) {
            this.id = id;
            this.position = position;
        }

        /**
         * Leaves position at -1, so a view built this way, like the gallery and ad views, stays
         * unplaced until a position is merged in under the same id.
         */
        public NativeView(String id, View view, int viewHeight) {
            this.id = id;
            this.view = view;
            setViewHeight(viewHeight);
        }

        public NativeView(String id, View view, int viewHeight, int position) {
            this.id = id;
            this.view = view;
            setViewHeight(viewHeight);
            this.position = position;
        }

        public String getId() {
            return id;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public int getViewHeight() {
            return viewHeight;
        }

        public void setViewHeight(int viewHeight) {
            this.viewHeight = viewHeight;
        }
    }

    /**
     * Put a NativeView into the map.
     * If the id is already there, add defined variables from the passed in view to the existing one
     */
    public static NativeView putViewData(Map<String, NativeView> nativeViews, NativeView view) {
        // A new id stores a copy, not the argument, so later merges update the returned object
        // rather than the one passed in.
        NativeView finalView = nativeViews.get(view.getId());
        if (finalView == null) {
            finalView = new NativeView(view.getId(), view.getView(), view.getViewHeight(), view.getPosition());
        } else {
            // The height is copied only with a non-null view, so a position-only entry never
            // clears a stored view.
            if (view.getView() != null) {
                finalView.setView(view.getView());
                finalView.setViewHeight(view.getViewHeight());
            }
            if (view.getPosition() != -1) {
                finalView.setPosition(view.getPosition());
            }
        }
        nativeViews.put(view.getId(), finalView);
        return finalView;
    }
    public static NativeView buildNativeAdView(Activity activityContext, ViewGroup parentGroup, AdConfiguration adConfig, String identifier, Article data, int viewHeight) {
        AdParams params = new AdParams(DfpAdUtility.PageTypes.FRONT.toString().toLowerCase(Locale.US),
                data.getSeries(),
                data.getTitle(),
                data.getTopic(),
                null,
                null);
        DfpAdRetriever adRetreiver = new DfpAdRetriever(activityContext, adConfig, identifier, data.getCst(), params, null, false, "Article");

        ViewGroup adLayout = (ViewGroup)activityContext.getLayoutInflater().inflate(R.layout.ad_banner, null);
        View dfpAdView = adRetreiver.getDfpAd(adLayout);
        if (dfpAdView != null) {
            adLayout.addView(dfpAdView);
        }
        // Sets the ad position
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Tablets pin the ad to the right edge, inset by the article margin; phones center it.
        // Both are RelativeLayout rules, so the host layout must be a RelativeLayout.
        if (activityContext.getResources().getBoolean(R.bool.isTablet)) {
            adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int margin = UtilAsset.getMarginPixels(activityContext.getApplicationContext(), parentGroup,  Math.round(activityContext.getResources().getDimension(R.dimen.article_margin)));
            adParams.setMargins(0, 0, margin, 0);
        } else {
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        adLayout.setLayoutParams(adParams);

        // Uses the constructor without a position, so the ad stays unplaced until a position is
        // merged in under identifier.
        return new NativeView(identifier, adLayout, viewHeight);

    }
}
