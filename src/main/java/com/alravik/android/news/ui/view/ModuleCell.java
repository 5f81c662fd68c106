/*
 * A FrameLayout subclass that adds no behavior of its own; it provides a distinct view type. Each
 * constructor passes its arguments straight to the matching FrameLayout constructor.
 */
package com.alravik.android.news.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ModuleCell extends FrameLayout {

    public ModuleCell(Context context) {
        super(context);
    }

    public ModuleCell(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ModuleCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This form calls a FrameLayout constructor that exists only from Lollipop on, so it must not
     * run on older API levels; the annotation only quiets lint.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ModuleCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
