package com.common.findproof;

public final class R {
    private R() {}

    public static final class mipmap {

        public static final int app_icon = 2131427328;

        public static final int app_icon_round = 2131427330;

        public static final int ic_launcher_background = 2131427331;

        public static final int ic_launcher_foreground = 2131427332;

        private mipmap() {}
    }

    public static final class string {

        public static final int app_name = 2131492912;

        private string() {}
    }

    public static final class style {

        public static final int BaseUnityTheme = 2131558561;

        public static final int UnityThemeSelector = 2131558687;

        public static final int UnityThemeSelector_Translucent = 2131558688;

        private style() {}
    }
}
