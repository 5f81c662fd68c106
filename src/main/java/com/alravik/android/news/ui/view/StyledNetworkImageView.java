package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alravik.android.content.ui.ScalingNetworkImageView;
import com.alravik.android.news.R;

/**
 * The app's network image: a ScalingNetworkImageView that shows the plain placeholder while its
 * image loads and when the image cannot be had.
 */
public class StyledNetworkImageView extends ScalingNetworkImageView {

    public StyledNetworkImageView(Context context) {
        super(context);
        init();
    }

    public StyledNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StyledNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setDefaultImageResId(R.drawable.headline_thumb_placeholder);
        setErrorImageResId(R.drawable.headline_thumb_placeholder);
    }
}
