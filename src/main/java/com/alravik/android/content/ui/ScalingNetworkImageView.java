package com.alravik.android.content.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.ImageRetriever;
import com.alravik.android.content.news.articles.entities.ImageResizeType;
import com.alravik.android.utils.MinimogrifierUtils;

/**
 * <p>
 * A NetworkImageView that asks the image resizer for the image at the size it is shown: the size
 * given, or else the view's own size once layout has set it. Without a loader of its own it uses
 * ImageRetriever's shared one. A failed load is passed to the ExceptionHandler, if one is set.
 * </p>
 */
public class ScalingNetworkImageView extends NetworkImageView {

    public interface ExceptionHandler {
        void onException(Exception e);
    }

    private ImageLoader imageLoader;
    private ImageLoader reportingLoader;
    private ExceptionHandler exceptionHandler;
    private String url;
    private int requestedWidth;
    private int requestedHeight;
    private ImageResizeType resizeType = ImageResizeType.NONE;

    public ScalingNetworkImageView(Context context) {
        super(context);
    }

    public ScalingNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalingNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        this.reportingLoader = null;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public void setImageUrl(String url, ImageResizeType resizeType) {
        setImageUrl(url, 0, 0, resizeType);
    }

    /**
     * A width or height of 0 takes the view's own.
     */
    public void setImageUrl(String url, int width, int height, ImageResizeType resizeType) {
        this.url = url;
        this.requestedWidth = width;
        this.requestedHeight = height;
        this.resizeType = resizeType;
        loadSizedImage();
    }

    /**
     * Drops the image and any request for it, so a recycled view shows no earlier image.
     */
    public void reset() {
        url = null;
        super.setImageUrl(null, getReportingLoader());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            loadSizedImage();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Waits for layout when the size is still unknown; the base class does not request again for
     * an unchanged URL.
     */
    private void loadSizedImage() {
        if (url == null) {
            return;
        }
        int width = requestedWidth > 0 ? requestedWidth : getWidth();
        int height = requestedHeight > 0 ? requestedHeight : getHeight();
        String sizedUrl;
        if (resizeType == ImageResizeType.NONE) {
            sizedUrl = url;
        } else if (width == 0 || height == 0) {
            return;
        } else if (resizeType == ImageResizeType.FITSOUTSIDECROP) {
            sizedUrl = MinimogrifierUtils.produceImageResizerUrl(url, width, height);
        } else {
            int longSide = Math.max(width, height);
            sizedUrl = MinimogrifierUtils.produceImageResizerFitUrl(url, longSide, longSide);
        }
        super.setImageUrl(sizedUrl, getReportingLoader());
    }

    /**
     * The loader, with its errors also reported to the exception handler.
     */
    private ImageLoader getReportingLoader() {
        if (reportingLoader == null) {
            final ImageLoader loader = imageLoader != null ? imageLoader : ImageRetriever.getImageLoader();
            reportingLoader = new ImageLoader(ContentRetriever.getRequestQueue(), null) {
                @Override
                public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight,
                        ImageView.ScaleType scaleType) {
                    return loader.get(requestUrl, new ImageListener() {
                        @Override
                        public void onResponse(ImageContainer response, boolean isImmediate) {
                            listener.onResponse(response, isImmediate);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listener.onErrorResponse(error);
                            if (exceptionHandler != null) {
                                exceptionHandler.onException(ContentRetriever.convertVolleyError(error));
                            }
                        }
                    }, maxWidth, maxHeight, scaleType);
                }
            };
        }
        return reportingLoader;
    }
}
