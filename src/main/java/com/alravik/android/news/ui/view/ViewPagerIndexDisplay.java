/*
 * A centered horizontal row of dots. setNumberOfViews rebuilds the dots and selects the first one;
 * setSelected flips each child's selected state, which the dot drawable renders.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.alravik.android.news.R;

/**
 * A row of dots, one per pager page, with the current page's dot selected.
 */
public class ViewPagerIndexDisplay extends LinearLayout {

    public ViewPagerIndexDisplay(Context context) {
        super(context);
        init();
    }

    public ViewPagerIndexDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setNumberOfViews(int numberOfViews) {
        removeAllViews();
        // Each dot gets half its size as margin on both sides, so 8 px dots sit 8 px apart.
        int size = getResources().getDimensionPixelSize(R.dimen.view_pager_index_dot_size);
        for (int i = 0; i < numberOfViews; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.view_pager_index_dot);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, lp);
        }
        // With zero views nothing is added, and this selects nothing.
        setSelected(0);
    }

    /**
     * Selects the dot of the given page and deselects the others.
     */
    public void setSelected(int index) {
        // An index outside the dots leaves every dot deselected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
