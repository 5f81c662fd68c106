/*
 * Maps integer font codes to Typeface objects loaded from the app's assets, loading each code's
 * font at most once and caching it for later calls. Callers use obtainTypeface, which checks a
 * static SparseArray keyed by code and only on a miss calls createTypeface, whose switch picks the
 * asset path for that code. The cache is static and shared by every caller in the process. A code
 * with no case makes createTypeface throw IllegalArgumentException, which passes up through
 * obtainTypeface and leaves the cache unchanged.
 */
package com.alravik.android.common.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public class CustomFontTypefaceManager
{
    /**
     * Has no case in createTypeface, so passing it to obtainTypeface throws
     * IllegalArgumentException.
     */
    public static final int DEFAULT_SYSTEM_TYPEFACE = -1;
    /**
     * DEFAULT_TYPEFACE codes 0 to 3 equal HELVETICA_NORMAL, HELVETICA_BOLD, HELVETICA_BOLD_ITALIC
     * and HELVETICA_ITALIC, so they load the same Helvetica files and share the same cache
     * entries.
     */
    public static final int DEFAULT_TYPEFACE = 0;
    public static final int DEFAULT_TYPEFACE_BOLD = 1;
    public static final int DEFAULT_TYPEFACE_BOLD_ITALIC = 2;
    public static final int DEFAULT_TYPEFACE_ITALIC = 3;
    /**
     * Codes run from 0 to 30 with gaps only at 20 and 29, and the Roboto codes are not in name
     * order, so look up a value rather than assume a sequence.
     */
    public static final int FUTURA_TODAY_BOLD = 25;
    public static final int FUTURA_TODAY_DEMIBOLD = 26;
    public static final int FUTURA_TODAY_LIGHT = 27;
    public static final int FUTURA_TODAY_NORMAL = 28;
    public static final int HELVETICA_BOLD = 1;
    public static final int HELVETICA_BOLD_ITALIC = 2;
    public static final int HELVETICA_ITALIC = 3;
    public static final int HELVETICA_LIGHT = 4;
    public static final int HELVETICA_LIGHT_ITALIC = 5;
    public static final int HELVETICA_MEDIUM = 6;
    public static final int HELVETICA_NORMAL = 0;
    public static final int HELVETICA_ULTRALIGHT = 7;
    public static final int HELVETICA_ULTRALIGHT_ITALIC = 8;
    public static final int ROBOTO_BLACK = 19;
    public static final int ROBOTO_BLACK_ITALIC = 30;
    public static final int ROBOTO_BOLD = 17;
    public static final int ROBOTO_BOLD_ITALIC = 18;
    public static final int ROBOTO_CONDENSED = 21;
    public static final int ROBOTO_CONDENSED_BOLD = 23;
    public static final int ROBOTO_CONDENSED_BOLD_ITALIC = 24;
    public static final int ROBOTO_CONDENSED_ITALIC = 22;
    public static final int ROBOTO_ITALIC = 14;
    public static final int ROBOTO_LIGHT = 11;
    public static final int ROBOTO_LIGHT_ITALIC = 12;
    public static final int ROBOTO_MEDIUM = 15;
    public static final int ROBOTO_MEDIUM_ITALIC = 16;
    public static final int ROBOTO_REGULAR = 13;
    public static final int ROBOTO_THIN = 9;
    public static final int ROBOTO_THIN_ITALIC = 10;

    /**
     * Keyed by font code; 20 is only the starting capacity, and SparseArray grows past it as more
     * codes are loaded. Nothing here ever removes an entry.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<>(20);

    /**
     * The context is used only on a miss, so later calls return the object built on the first
     * request. For example, a first call with ROBOTO_BOLD (17) finds no entry, loads
     * fonts/Roboto-Bold.ttf and stores it under 17; a second call with 17 returns that same
     * instance without opening assets.
     */
    public static Typeface obtainTypeface(Context context, int typefaceValue)
        throws IllegalArgumentException
    {
        Typeface typeface = mTypefaces.get(typefaceValue);
        
        // If createTypeface throws, put is skipped, so a code that failed is tried again on its
        // next request.
        if (typeface == null) {
            typeface = createTypeface(context, typefaceValue);
            mTypefaces.put(typefaceValue, typeface);
        }
        return typeface;
    }
    
    /**
     * Each case opens a file under fonts/ in the app's assets; Helvetica and Roboto files are .ttf
     * and Futura files are .otf. Every case returns, so only codes matching no case reach the
     * throw at the end.
     */
    private static Typeface createTypeface(Context context, int typefaceValue)
        throws IllegalArgumentException
    {
        switch (typefaceValue) {
            case HELVETICA_NORMAL:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/HelveticaNeue.ttf");
            case HELVETICA_BOLD:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/HelveticaNeueBold.ttf");
            case HELVETICA_BOLD_ITALIC:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/HelveticaNeueBoldItalic.ttf");
            case HELVETICA_ITALIC:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/HelveticaNeueItalic.ttf");
            case HELVETICA_LIGHT:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/HelveticaNeueLight.ttf");
            case HELVETICA_LIGHT_ITALIC:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/HelveticaNeueLightItalic.ttf");
            case HELVETICA_MEDIUM:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/HelveticaNeueMedium.ttf");
            case HELVETICA_ULTRALIGHT:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/HelveticaNeueUltraLight.ttf");
            case HELVETICA_ULTRALIGHT_ITALIC:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/HelveticaNeueUltraLightItalic.ttf");

            // Roboto uses codes 9 to 19, plus 30 for Black Italic.
            case ROBOTO_THIN:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
            case ROBOTO_THIN_ITALIC:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-ThinItalic.ttf");
            case ROBOTO_LIGHT:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            case ROBOTO_LIGHT_ITALIC:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
            case ROBOTO_REGULAR:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            case ROBOTO_ITALIC:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
            case ROBOTO_MEDIUM:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            case ROBOTO_MEDIUM_ITALIC:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/Roboto-MediumItalic.ttf");
            case ROBOTO_BOLD:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
            case ROBOTO_BOLD_ITALIC:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/Roboto-BoldItalic.ttf");
            case ROBOTO_BLACK:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
            case ROBOTO_BLACK_ITALIC:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/Roboto-BlackItalic.ttf");
            
            // Condensed codes 21 to 24 go regular, italic, bold, bold italic in value order.
            case ROBOTO_CONDENSED:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/RobotoCondensed-Regular.ttf");
            case ROBOTO_CONDENSED_ITALIC:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/RobotoCondensed-Italic.ttf");
            case ROBOTO_CONDENSED_BOLD:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/RobotoCondensed-Bold.ttf");
            case ROBOTO_CONDENSED_BOLD_ITALIC:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/RobotoCondensed-BoldItalic.ttf");
                
            // Futura uses codes 25 to 28.
            case FUTURA_TODAY_BOLD:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/FuturaTodayBold.otf");
            case FUTURA_TODAY_DEMIBOLD:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/FuturaTodayDemiBold.otf");
            case FUTURA_TODAY_LIGHT:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/FuturaTodayLight.otf");
            case FUTURA_TODAY_NORMAL:
                return Typeface.createFromAsset(context.getAssets(),
                        "fonts/FuturaTodayNormal.otf");
        }
        // Reached for any code with no case, such as -1, 20 or 29; the message includes the
        // rejected value.
        throw new IllegalArgumentException("Unknown `typeface` attribute value "+typefaceValue);
    }
    
}
