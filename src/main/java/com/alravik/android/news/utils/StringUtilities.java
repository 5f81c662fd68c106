package com.alravik.android.news.utils;

import java.util.Locale;

/**
 * Small text helpers for headers and poll notes.
 */
public class StringUtilities {

    /**
     * Upper-cases the first letter of each word and lower-cases the rest: "NAVY ships at sea"
     * becomes "Navy Ships At Sea". Null stays null.
     */
    public static String capitalizeString(String string) {
        if (string == null) {
            return null;
        }
        char[] chars = string.toLowerCase(Locale.US).toCharArray();
        boolean wordStart = true;
        for (int i = 0; i < chars.length; i++) {
            if (Character.isLetter(chars[i])) {
                if (wordStart) {
                    chars[i] = Character.toUpperCase(chars[i]);
                }
                wordStart = false;
            } else {
                wordStart = Character.isWhitespace(chars[i]);
            }
        }
        return new String(chars);
    }

    /**
     * Appends "." unless the text already ends with a period: "Texas 12" becomes "Texas 12.".
     */
    public static String addTrailingPeriodIfMissing(String string) {
        if (string == null || string.endsWith(".")) {
            return string;
        }
        return string + ".";
    }
}
