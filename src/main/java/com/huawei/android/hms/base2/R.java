package com.huawei.android.hms.base2;

public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static final int emui_color_gray_1 = 2131099854;

        public static final int emui_color_gray_10 = 2131099855;

        public static final int emui_color_gray_7 = 2131099856;
    }

    public static final class id {

        private id() {
        }

        public static final int enable_service_text = 2131296902;
    }

    public static final class layout {

        private layout() {
        }

        public static final int activity_endisable_service = 2131492924;
    }

    public static final class string {

        private string() {
        }

        public static final int hms_apk_not_installed_hints = 2131755795;

        public static final int hms_bindfaildlg_message = 2131755796;

        public static final int hms_bindfaildlg_title = 2131755797;

        public static final int hms_confirm = 2131755798;

        public static final int hms_is_spoof = 2131755799;

        public static final int hms_spoof_hints = 2131755801;
    }

    public static final class style {

        private style() {
        }

        public static final int Base_Translucent = 2131820781;
    }
}
