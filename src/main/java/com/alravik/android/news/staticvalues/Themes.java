/*
 * Maps each article text-size setting to three resource ids: a theme style, a body text-size
 * dimension and a settings string value. MEDIUM_TEXT is the default.
 */
package com.alravik.android.news.staticvalues;

import android.content.Context;

import com.alravik.android.news.R;

/**
 * Enum to store themes and their associated resource data
 */
public enum Themes {

    SMALL_TEXT(R.style.Theme_Holo_UsaToday_Light_SmallText, R.dimen.text_size_article_body_small_px,
               R.string.settings_size_small_value),
    MEDIUM_TEXT(R.style.Theme_Holo_UsaToday_Light_MediumText, R.dimen.text_size_article_body_medium_px,
                R.string.settings_size_medium_value),
    LARGE_TEXT(R.style.Theme_Holo_UsaToday_Light_LargeText, R.dimen.text_size_article_body_large_px,
               R.string.settings_size_large_value),
    HUGE_TEXT(R.style.Theme_Holo_UsaToday_Light_HugeText, R.dimen.text_size_article_body_x_large_px,
              R.string.settings_size_xlarge_value),
    X_HUGE_TEXT(R.style.Theme_Holo_UsaToday_Light_XHugeText, R.dimen.text_size_article_body_xx_large_px,
                R.string.settings_size_verylarge_value);

    private int themeResourceId;
    private int sizeResourceId;
    private int stringValueId;

    Themes(int theme, int textSize, int stringId) {
        this.themeResourceId = theme;
        this.sizeResourceId = textSize;
        this.stringValueId = stringId;
    }

    public int getResourceId() {
        return themeResourceId;
    }

    public int getStringValueId() {
        return stringValueId;
    }

    /**
     * getDimension returns the dimension in pixels as a float, scaled for the device's screen
     * density.
     */
    public float getArticleTextSize(Context context) {
        return context.getResources().getDimension(sizeResourceId);
    }

    public static Themes getDefaultTheme() {
        return MEDIUM_TEXT;
    }

    /**
     * Enum.valueOf matches the constant name exactly. "MEDIUM_TEXT" gives true and "SMALL_TEXT"
     * gives false. An unknown name throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public static boolean isDefaultTheme(String value) {
        return Themes.valueOf(value) == getDefaultTheme();
    }
}
