package com.alravik.android.news.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of an article's inline gallery: the neighbouring pages peek in at both sides.
 */
public class InlineViewPager extends ViewPager {

    public InlineViewPager(Context context) {
        super(context);
    }

    public InlineViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows peekingWidth pixels of the previous and the next page at the sides.
     */
    public void setPeekingWidth(int peekingWidth) {
        setClipToPadding(false);
        setPadding(peekingWidth, getPaddingTop(), peekingWidth, getPaddingBottom());
        setPageMargin(peekingWidth / 2);
    }
}
