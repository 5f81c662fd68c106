/*
 * Converts between pixels, dp and em, and sizes article images and galleries to fit a content
 * column. Width helpers take a measured view's width, cap it at the tablet maximum content width
 * and remove padding on both sides; height helpers derive height from width and an edge ratio
 * chosen by image orientation. The resizing path works in dp, switches from 4:3 to 16:9 on tablets
 * or on request, and passes the result to MinimogrifierUtils to build an image URL.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.news.R;
import com.alravik.android.utils.MinimogrifierUtils;

public class UtilAsset {
    private static final float EM_CONVERSION = 16;

    /**
     * Reads the default display's size in pixels into a new Point.
     */
    public static Point getDisplaySize(final Context ctx) {
        final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }

    public static float getDpMultiplier(final Context ctx) {
        final float dpMultiplier = ctx.getResources().getDisplayMetrics().density;

        return dpMultiplier;
    }

    /**
     * Divides by screen density and rounds; at density 2.0, 300 px gives 150 dp.
     */
    public static int getDp(final Context ctx, final int px) {
        final int dp = Math.round(px / getDpMultiplier(ctx));

        return dp;
    }

    public static Point getDp(final Context ctx, final Point px) {
        final Point dp = new Point(getDp(ctx, px.x), getDp(ctx, px.y));

        return dp;
    }

    /**
     * Multiplies by density and rounds; at density 2.0, 150 dp gives 300 px.
     */
    public static int getPx(final Context ctx, final int dp) {
        final int px = Math.round(dp * getDpMultiplier(ctx));

        return px;
    }

    public static Point getPx(final Context ctx, final Point dp) {
        final Point px = new Point(getPx(ctx, dp.x), getPx(ctx, dp.y));

        return px;
    }

    /**
     * Divides by a fixed 16, so 32 dp gives 2 em.
     */
    public static float getEm(final float dp) {
        final float em = dp / EM_CONVERSION;

        return em;
    }

    /**
     * The view must already be measured, since an unmeasured width of 0 yields -2 * padding.
     * Example: measured 1200, max 800, padding 16 gives 800 - 32 = 768.
     */
    public static int getWidthPixels(final Context ctx, final View view, final int paddingPixels) {
        int screenWidth = view.getMeasuredWidth();
        int maxWidth = Math.round(ctx.getResources().getDimension(R.dimen.article_tablet_max_content_width));
        if (screenWidth > maxWidth) {
            screenWidth = maxWidth;
        }

        return screenWidth - (paddingPixels * 2);
    }

    /**
     * Centers the capped column: padding plus half the excess width. With measured 1200, max 800
     * and padding 16 the margin is 16 + 200 = 216; at or below the max it is just the padding.
     */
    public static int getMarginPixels(final Context ctx, final View view, final int paddingPixels) {
        int screenWidth = view.getMeasuredWidth();
        int margin = paddingPixels;

        int maxWidth = Math.round(ctx.getResources().getDimension(R.dimen.article_tablet_max_content_width));

        if (screenWidth > maxWidth) {
            margin += Math.round((screenWidth - maxWidth) / 2.0f);
        }

        return margin;
    }

    public static int getWidthDp(final Context ctx, final View view, final int paddingPixels) {
        final float multiple = getDpMultiplier(ctx);
        final int screenWidthPx = getWidthPixels(ctx, view, paddingPixels);
        final int screenWidthDp = Math.round(screenWidthPx / multiple);

        return screenWidthDp;
    }

    /**
     * Subtracts the given chrome height (bars and toolbars the caller counts) from the full
     * display height.
     */
    public static int getHeightPixels(final Context ctx, final int chromePixels) {
        final Point size = getDisplaySize(ctx);
        final int screenHeightPixels = size.y - chromePixels;

        return screenHeightPixels;
    }

    /**
     * Horizontal uses short/long and vertical long/short, so edges 4 and 3 give 0.75 or about
     * 1.333. Any orientation other than VERTICAL takes the horizontal ratio.
     */
    public static float getImageRatio(final Image.Orientation orientation, final float longEdge, final float shortEdge) {
        float ratio = shortEdge / longEdge;
        if (orientation == Image.Orientation.VERTICAL) {
            ratio = longEdge / shortEdge;
        }

        return ratio;
    }

    /**
     * Width 300 with horizontal 4:3 gives round(300 * 0.75) = 225.
     */
    public static int getHeightFromWidth(final int width, final Image.Orientation orientation, final float longEdge, final float shortEdge) {
        float ratio = getImageRatio(orientation, longEdge, shortEdge);
        int height = Math.round(width * ratio);

        return height;
    }

    public static Point getAssetDimensions(final Context ctx, final View view, final Image.Orientation orientation, final int paddingPixels, final float longEdge, final float shortEdge) {
        // at times, orientation is sent NULL
        Image.Orientation _orientation = orientation == null ? Image.Orientation.HORIZONTAL : orientation;
        int width = getWidthPixels(ctx, view, paddingPixels);
        int height = getHeightFromWidth(width, _orientation, longEdge, shortEdge);

        Point dimens = new Point(width, height);

        return dimens;
    }

    /**
     * Uses the image's own orientation; a null orientation falls back to horizontal in
     * getAssetDimensions.
     */
    public static Point getImageDimensions(final Context ctx, final View view, final Image image, final int paddingPixels, final float longEdge, final float shortEdge) {

        Image.Orientation orientation = image.getOrientation();

        Point dimens = getAssetDimensions(ctx, view, orientation, paddingPixels, longEdge, shortEdge);

        return dimens;
    }

    /**
     * Only assets whose content type is IMAGE are cast to Image; every other asset counts as
     * horizontal.
     */
    public static Image.Orientation getAssetOrientation(final Asset asset) {
        Image.Orientation orientation = Image.Orientation.HORIZONTAL;

        if (asset.getContentType() == Content.ContentType.IMAGE) {
            Image image = (Image) asset;
            orientation = image.getOrientation();
        }

        return orientation;
    }

    /**
     * Adds both paddings back to the width and removes one padding from the height. Example: width
     * 768, padding 16, 16:9 gives height 432, so the result is 800 x 416.
     */
    public static Point getGalleryDimensions(final Context ctx, final View view, final int paddingPixels, final float longEdge, final float shortEdge) {
        Image.Orientation orientation = Image.Orientation.HORIZONTAL;
        Point dimens = getAssetDimensions(ctx, view, orientation, paddingPixels, longEdge, shortEdge);

        dimens = new Point(dimens.x + (paddingPixels * 2), dimens.y - paddingPixels);

        return dimens;
    }

    /**
     * Keeps the padded width but adds one padding to the height, so with the numbers above the
     * backer is 768 x 448.
     */
    public static Point getGalleryBackerDimensions(final Context ctx, final View view, final int paddingPixels, final float longEdge, final float shortEdge) {
        Image.Orientation orientation = Image.Orientation.HORIZONTAL;
        Point dimens = getAssetDimensions(ctx, view, orientation, paddingPixels, longEdge, shortEdge);

        dimens = new Point(dimens.x, dimens.y + paddingPixels);

        return dimens;
    }

    /**
     * Works in dp, not pixels. Example: 360 dp wide, horizontal, gives 270 at 4:3 or round(202.5)
     * = 203 at 16:9. For vertical images in the 16:9 case the width becomes the tablet
     * right-column width in dp. R.bool.isTablet is a different resource from the one UrlProducer
     * reads.
     */
    public static Point getResizedImageDimensions(final Context ctx, final View view, final int paddingPixels, final Image.Orientation orientation, final boolean force16x9) {
        int width = getWidthDp(ctx, view, paddingPixels);
        int height = getHeightFromWidth(width, orientation, 4.0f, 3.0f);

        boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
        if (force16x9 || isTablet) {
            if (orientation == Image.Orientation.VERTICAL) {
                width = Math.round(ctx.getResources().getDimension(R.dimen.article_tablet_right_column_width) / getDpMultiplier(ctx));
            }

            height = getHeightFromWidth(width, orientation, 16.0f, 9.0f);
        }

        Point dimens = new Point(width, height);

        return dimens;
    }

    public static String getImageUrl(final String url, final Point dimens) {
        String imageUrl = MinimogrifierUtils.produceImageResizerUrl(url, dimens.x, dimens.y);

        return imageUrl;
    }

    /**
     * Passes force16x9 as false, so the 16:9 sizing applies here only on tablets.
     */
    public static String getResizedImageUrl(final Context ctx, final View view, final String url, final int paddingPixels, final Image.Orientation orientation) {
        Point dimens = getResizedImageDimensions(ctx, view, paddingPixels, orientation, false);

        String imageUrl = getImageUrl(url, dimens);
        return imageUrl;
    }
}
