package com.alravik.android.common;

public final class R {
    public static final class attr {
        public static final int typeface = 2130771972;
        public static final int useTallestChild = 2130772210;
    }
    public static final class id {
        public static final int futura_today_screen_bold = 2131623945;
        public static final int futura_today_screen_demibold = 2131623946;
        public static final int futura_today_screen_light = 2131623947;
        public static final int futura_today_screen_normal = 2131623948;
        public static final int helvetica_bold = 2131623949;
        public static final int helvetica_bold_italic = 2131623950;
        public static final int helvetica_italic = 2131623951;
        public static final int helvetica_light = 2131623952;
        public static final int helvetica_light_italic = 2131623953;
        public static final int helvetica_medium = 2131623954;
        public static final int helvetica_normal = 2131623955;
        public static final int helvetica_ultralight = 2131623956;
        public static final int helvetica_ultralight_italic = 2131623957;
        public static final int roboto_black = 2131623958;
        public static final int roboto_black_italic = 2131623959;
        public static final int roboto_bold = 2131623960;
        public static final int roboto_bold_italic = 2131623961;
        public static final int roboto_condensed = 2131623962;
        public static final int roboto_condensed_bold = 2131623963;
        public static final int roboto_condensed_bold_italic = 2131623964;
        public static final int roboto_condensed_italic = 2131623965;
        public static final int roboto_italic = 2131623966;
        public static final int roboto_light = 2131623967;
        public static final int roboto_light_italic = 2131623968;
        public static final int roboto_medium = 2131623969;
        public static final int roboto_medium_italic = 2131623970;
        public static final int roboto_regular = 2131623971;
        public static final int roboto_thin = 2131623972;
        public static final int roboto_thin_italic = 2131623973;
    }
    public static final class string {
        public static final int app_name = 2131165295;
        public static final int error_message_dialog_retry_button = 2131165356;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131296265;
        public static final int AppTheme = 2131296377;
    }
    public static final class styleable {
        public static final int[] CustomFontTextView = { 2130771972 };
        public static final int CustomFontTextView_typeface = 0;
        public static final int[] WrapContentViewPager = { 2130772210 };
        public static final int WrapContentViewPager_useTallestChild = 0;
    }
}
