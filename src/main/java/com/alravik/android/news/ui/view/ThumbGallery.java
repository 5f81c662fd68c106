/*
 * A Gallery subclass whose only addition is getCurrentPosition. That method exposes the protected
 * horizontal scroll offset, which is a scroll offset, not an index of the selected item.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class ThumbGallery extends Gallery {
    public ThumbGallery(Context context) {
        super(context);
    }

    public ThumbGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCurrentPosition() {
        return super.computeHorizontalScrollOffset();
    }
}
