package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alravik.android.news.adapter.ViewWidthAdapter;

/**
 * A list whose adapter lays its items out in columns. A {@link ViewWidthAdapter} is told the
 * list's width whenever it is set or the width changes, and builds its rows from that width.
 */
public class MultiColumnListView extends ListView {

    public MultiColumnListView(Context context) {
        super(context);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A list already laid out passes its width on at once; otherwise onSizeChanged does.
        if (adapter instanceof ViewWidthAdapter && getWidth() > 0) {
            ((ViewWidthAdapter) adapter).setViewWidth(getWidth());
        }
        super.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ListAdapter adapter = getAdapter();
        if (w != oldw && adapter instanceof ViewWidthAdapter) {
            ((ViewWidthAdapter) adapter).setViewWidth(w);
            ((ViewWidthAdapter) adapter).notifyDataSetChanged();
        }
    }
}
