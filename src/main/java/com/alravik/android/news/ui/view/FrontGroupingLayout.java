package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the front. Its layout (one per GroupingType) arranges ModuleCells; setAdapter fills
 * each cell, in layout order, with the adapter's view for that position.
 */
public class FrontGroupingLayout extends LinearLayout {

    /**
     * Gives the view for the cell at position, built for the given cell as parent.
     */
    public interface FrontLayoutAdapter {
        View getCellView(int position, ViewGroup parentView);
    }

    private final List<ModuleCell> cells = new ArrayList<>();

    public FrontGroupingLayout(Context context) {
        super(context);
    }

    public FrontGroupingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectCells(this);
    }

    private void collectCells(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ModuleCell) {
                cells.add((ModuleCell) child);
            } else if (child instanceof ViewGroup) {
                collectCells((ViewGroup) child);
            }
        }
    }

    public void setAdapter(FrontLayoutAdapter adapter) {
        for (int i = 0; i < cells.size(); i++) {
            ModuleCell cell = cells.get(i);
            cell.removeAllViews();
            cell.addView(adapter.getCellView(i, cell));
        }
    }
}
