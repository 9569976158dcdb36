package com.dorrobex.zhaofei.nfc;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int nfc_left_back_white = 2131034158;
        public static final int nfc_shuaka2 = 2131034159;
    }

    public static final class layout {
        private layout() {
        }

        public static final int nfc_activity_all = 2131230732;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131361797;
    }

    public static final class attr {
        private attr() {
        }

        public static final int freezesAnimation = 2130771977;
        public static final int gifSource = 2130771978;
        public static final int isOpaque = 2130771979;
        public static final int loopCount = 2130771980;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] GifTextureView = {
            R.attr.gifSource, R.attr.isOpaque
        };
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int[] GifView = {
            R.attr.freezesAnimation, R.attr.loopCount
        };
        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_loopCount = 1;
    }

    public static final class xml {
        private xml() {
        }

        public static final int nfc_tech_filter = 2131558400;
    }

    public static final class id {
        private id() {
        }

        public static final int nfc_activity_main = 2131099719;
        public static final int nfc_centerlogo = 2131099720;
        public static final int nfc_centertext = 2131099721;
        public static final int nfc_complet = 2131099722;
        public static final int nfc_quit = 2131099723;
        public static final int nfc_title = 2131099724;
        public static final int nfc_title_layout = 2131099725;
    }
}
