package com.dm.zbar.android.scanner;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837679;
        public static final int qrcode_idle = 2130837824;
        public static final int qrcode_idle2x = 2130837825;
    }

    public static final class id {
        public static final int iv_qrcode = 2131689594;
        public static final int tv_gb_barcode = 2131689593;
        public static final int tv_qrcode = 2131689612;
    }

    public static final class layout {
        public static final int activity_gb_barcode_overlay = 2130903050;
        public static final int activity_qrcode_overlay = 2130903065;
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int scan_gb_barcode = 2131165192;
        public static final int scan_qrcode_overlay = 2131165191;
    }
}
