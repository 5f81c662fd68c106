package com.alravik.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alravik.android.common.R;

/**
 * A TextView whose font comes from the app's assets, chosen by the layout's {@code typeface}
 * attribute (one of CustomFontTypefaceManager's values). Without the attribute it keeps the
 * system font.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        try {
            int typefaceValue = values.getInt(R.styleable.CustomFontTextView_typeface,
                    CustomFontTypefaceManager.DEFAULT_SYSTEM_TYPEFACE);
            if (typefaceValue != CustomFontTypefaceManager.DEFAULT_SYSTEM_TYPEFACE && !isInEditMode()) {
                setTypeface(CustomFontTypefaceManager.obtainTypeface(context, typefaceValue));
            }
        } finally {
            values.recycle();
        }
    }
}
