/*
 * Extends Volley's NetworkImageView so the view can set its own height from its measured width,
 * using an optional width:height ratio, and can hold image requests until its size is known.
 * Callers pass either a URL or an Image with several named crops. When scaling is on, the URL is
 * rewritten through MinimogrifierUtils to the view's inner size times a degradation factor. Work
 * that needs a size waits in dynamicSizeUrl or dynamicCropImage and is finished from onLayout once
 * a layout pass reports a change. Each bitmap fades in and then notifies the ResponseListener.
 */
package com.alravik.android.content.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.contenttypesnews.R;
import com.alravik.android.utils.MinimogrifierUtils;

/**
 * <p>
 * This class provides a simple custom view that will dynamically size its height based on width.<br />
 * This does the dynamic sizing of this based on a ratio set through its layout attributes, or it can do it based on what layout allots it.<br />
 * <p>
 * When scaling is enabled, the requested image is resized to the size of the view.<br />
 */

public class FlexNetworkImageView extends NetworkImageView {
    /**
     * Width and height parts of the aspect ratio from the layout attributes; when either is 0,
     * onMeasure leaves sizing to the superclass.
     */
    private int ratioWidth;
    private int ratioHeight;
    /**
     * Height cap in pixels for ratio sizing; -1 means no cap.
     */
    private int maxHeight = -1;
    /**
     * Base URL waiting to be resized; it stays pending until the view has a non-zero width and
     * height, and setScaledImageUrl clears it once the request is made.
     */
    private String dynamicSizeUrl;
    /**
     * Image whose crop choice waits because the view had no size yet; onLayout picks the crop, and
     * getBestCrop clears this once a real size was used.
     */
    private Image dynamicCropImage;
    private boolean scaleImage;
    /**
     * Starts as a no-op so setImageBitmap can notify without a null check until
     * setResponseListener replaces it.
     */
    private ResponseListener listener = new ResponseListener() {
        @Override
        public void onBitmapDisplayed() {
        }
    };

    /**
     * Loader saved from the last setImageUrl call so that onLayout can make deferred requests with
     * it.
     */
    private ImageLoader imageLoader;

    /**
     * Scale factor on the requested pixel size; for example, 0.5 asks the resizer for half the
     * inner width and height.
     */
    private float degradation = 1.0f;
    private int jpegQuality = 80;

    /**
     * Built from code without attributes, scaleImage stays false and both ratio parts stay 0, so
     * the view neither rewrites URLs nor sizes itself by ratio.
     */
    public FlexNetworkImageView(Context context) {
        super(context);
    }

    public FlexNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.FlexNetworkImageView);
        try {
            // Attribute defaults are scaling on and ratio parts 0, which turns ratio sizing off.
            scaleImage = styledAttrs.getBoolean(R.styleable.FlexNetworkImageView_scaleImage, true);
            ratioWidth = styledAttrs.getInt(R.styleable.FlexNetworkImageView_widthRatio, 0);
            ratioHeight = styledAttrs.getInt(R.styleable.FlexNetworkImageView_heightRatio, 0);
            // On API 16 and lower the cap is read from getHeight; on later versions it comes from
            // the ImageView max height.
            maxHeight = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN ? getHeight() : getMaxHeight());
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            styledAttrs.recycle();
        }
    }

    /**
     * Reads the same attributes with the same defaults as the two-argument constructor.
     */
    public FlexNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.FlexNetworkImageView);
        try {
            scaleImage = styledAttrs.getBoolean(R.styleable.FlexNetworkImageView_scaleImage, true);
            ratioWidth = styledAttrs.getInt(R.styleable.FlexNetworkImageView_widthRatio, 0);
            ratioHeight = styledAttrs.getInt(R.styleable.FlexNetworkImageView_heightRatio, 0);
            maxHeight = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN ? getHeight() : getMaxHeight());
        } finally {
            styledAttrs.recycle();
        }
    }

    /**
     * Height comes from the width spec minus horizontal padding. For example, a 400 px width with
     * ratio 16:9 gives 400 * 9 / 16 = 225; the product is computed in integers, so the fraction is
     * already gone before Math.round.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioWidth == 0 || ratioHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int measWidth = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int height = Math.round((measWidth * ratioHeight / ratioWidth));

            // The cap applies only when it is set, is smaller than the computed height, and the
            // device runs API 17 or later.
            if (maxHeight > -1 && maxHeight < height && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                height = maxHeight;
            }

            // EXACTLY makes the superclass take this height whatever the parent offered.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * On a changed layout the view has its size. A pending Image first gets its crop chosen, then
     * any pending URL is resized and requested.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dynamicCropImage != null && changed) {
            if (scaleImage) {
                // With scaling on, the crop is only stored, so the setScaledImageUrl call below
                // requests it at the new size; this step has to come first.
                dynamicSizeUrl = getBestCrop(dynamicCropImage);
            } else {
                // Without scaling, the chosen crop is loaded directly through the superclass.
                super.setImageUrl(getBestCrop(dynamicCropImage), imageLoader);
            }
        }

        if (scaleImage && changed) {
            // Does nothing unless a URL is pending, so a changed layout requests again only after
            // a new URL was set.
            setScaledImageUrl();
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Clearing the pending Image stops a crop from an earlier Image call from replacing this URL
     * at the next layout.
     */
    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        dynamicCropImage = null;
        applyImageUrl(url, imageLoader);
    }

    /**
     * Shared by the plain URL and Image paths; the Image path keeps its pending crop for onLayout.
     */
    private void applyImageUrl(String url, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        if (scaleImage) {
            // If the view has no size yet, setScaledImageUrl leaves this URL pending for onLayout.
            dynamicSizeUrl = url;
            setScaledImageUrl();
        } else if (dynamicCropImage == null) {
            super.setImageUrl(url, imageLoader);
        }
    }

    /**
     * Requests the resized URL only when a URL is pending and the view has a size. Example: width
     * 500 with left and right padding of 10 and degradation 0.5 gives (500 - 20) * 0.5 = 240 px;
     * the int cast truncates.
     */
    private void setScaledImageUrl() {
        if (dynamicSizeUrl != null && getWidth() != 0 && getHeight() != 0) {
            int width = (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) * degradation);
            int height = (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) * degradation);
            super.setImageUrl(MinimogrifierUtils.produceImageResizerUrl(dynamicSizeUrl, width, height, jpegQuality), imageLoader);
            // Cleared so that later layouts do not make the same request again.
            dynamicSizeUrl = null;
        }
    }

    /**
     * The degradation stays set for later requests on this view, including those made from
     * onLayout.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, float degradation) {
        this.degradation = degradation;
        setImageUrl(url, imageLoader);
    }

    /**
     * Goes through applyImageUrl rather than setImageUrl so that the pending Image getBestCrop may
     * have just stored is not cleared.
     */
    public void setImageUrl(Image image, ImageLoader imageLoader, float degradation) {
        this.degradation = degradation;
        applyImageUrl(getBestCrop(image), imageLoader);
    }

    public void setImageUrl(String url, ImageLoader imageLoader, float degradation, int quality) {
        this.degradation = degradation;
        this.jpegQuality = quality;
        setImageUrl(url, imageLoader);
    }

    public void setImageUrl(Image image, ImageLoader imageLoader, float degradation, int quality) {
        this.degradation = degradation;
        this.jpegQuality = quality;
        applyImageUrl(getBestCrop(image), imageLoader);
    }

    /**
     * Picks the named crop nearest the view's inner width-to-height ratio; a crop the image lacks
     * drops the choice to the next lower band. With no size yet, it stores the image for onLayout
     * and returns the 4_3 crop for now.
     */
    private String getBestCrop(Image image) {
        String url;
        if (getWidth() == 0 || getHeight() == 0) {
            dynamicCropImage = image;
            url = image.getCrop("4_3");
        } else {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float height = getHeight() - getPaddingTop() - getPaddingBottom();
            // Examples: 320 x 180 gives 1.78 and the 16_9 crop; 300 x 300 gives 1.0 and 1_1; 300 x
            // 400 gives 0.75 and 3_4; 180 x 320 gives 0.56 and 9_16. Without a 16_9 crop, 320 x
            // 180 falls to the next check and takes 4_3.
            float ratio = width / height;
            if (ratio >= 1.5555556f && image.getCrop("16_9") != null) {
                url = image.getCrop("16_9");
            } else if (ratio >= 1.1111112f && image.getCrop("4_3") != null) {
                url = image.getCrop("4_3");
            } else if (ratio >= .8888889f && image.getCrop("1_1") != null) {
                url = image.getCrop("1_1");
            } else if (ratio >= .64285713f && image.getCrop("3_4") != null) {
                url = image.getCrop("3_4");
            } else {
                if (image.getCrop("9_16") != null) {
                    url = image.getCrop("9_16");
                } else {
                    url = image.getCrop("4_3");
                }
            }
            // A real size was used, so no crop is left for onLayout to choose again.
            dynamicCropImage = null;
        }
        return url;
    }

    /**
     * Wraps the new bitmap in a TransitionDrawable that fades from transparent to the bitmap over
     * 250 ms, then notifies the listener; this happens whenever a bitmap is set.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        TransitionDrawable td =
                new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(getResources().getColor(android.R.color.transparent)),
                        new BitmapDrawable(getContext().getResources(), bm)
                });

        setImageDrawable(td);

        td.startTransition(250);
        listener.onBitmapDisplayed();
    }

    /**
     * Replaces the no-op default; the listener runs on each setImageBitmap call.
     */
    public void setResponseListener(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Callback fired right after a bitmap's fade-in starts.
     */
    public interface ResponseListener {
        void onBitmapDisplayed();
    }
}
