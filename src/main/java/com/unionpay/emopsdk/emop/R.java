package com.unionpay.emopsdk.emop;

public final class R {
    private R() {}
    public static final class color {
        private color() {}

        public static final int white = 0x7f050345;
    }
    public static final class drawable {
        private drawable() {}

        public static final int bg_dialog_alert = 0x7f070063;
        public static final int btn_dialog_alert = 0x7f070069;
        public static final int btn_dialog_alert_left = 0x7f07006a;
        public static final int btn_dialog_alert_right = 0x7f07006b;
        public static final int h5_ic_nav_small_exit = 0x7f0700d4;
        public static final int h5_ic_nav_small_more = 0x7f0700d5;
        public static final int h5_nav_small_bg = 0x7f0700d6;
        public static final int ic_back = 0x7f0700d7;
        public static final int progress_bar_horizontal = 0x7f07014f;
    }
    public static final class id {
        private id() {}

        public static final int alert_cancel = 0x7f080050;
        public static final int alert_ok = 0x7f080051;
        public static final int app_bar_root = 0x7f080058;
        public static final int btn_back = 0x7f080072;
        public static final int btn_v_divider = 0x7f08007e;
        public static final int container = 0x7f0800ae;
        public static final int error_retry_tips = 0x7f080114;
        public static final int h5_nav_exit = 0x7f08017d;
        public static final int h5_nav_hide_self = 0x7f08017e;
        public static final int h5_nav_more = 0x7f08017f;
        public static final int page_root = 0x7f080227;
        public static final int progress_bar = 0x7f08023c;
        public static final int tv_msg = 0x7f08031c;
        public static final int tv_title = 0x7f080328;
        public static final int webView = 0x7f08033b;
        public static final int window_body = 0x7f08033e;
        public static final int window_state_layer = 0x7f08033f;
    }
    public static final class layout {
        private layout() {}

        public static final int applet_container = 0x7f0b0021;
        public static final int dialog_alert = 0x7f0b0057;
        public static final int h5_native_action_bar = 0x7f0b005c;
        public static final int temp_h5_page_nav = 0x7f0b00be;
        public static final int window = 0x7f0b00d6;
        public static final int window_state = 0x7f0b00d7;
    }
    public static final class style {
        private style() {}

        public static final int TextView = 0x7f1101a1;
        public static final int dialog_alert = 0x7f1102fe;
        public static final int dialog_alert_btn = 0x7f1102ff;
        public static final int progressBar = 0x7f110314;
    }
}
