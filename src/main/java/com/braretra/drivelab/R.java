package com.braretra.drivelab;

public final class R {
    private R() {
    }

    public static final class color {
        public static int launcher_background = 2130837508;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2130968582;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int sound_achievement = 2131296256;
        public static int sound_combo = 2131296257;
        public static int sound_connect = 2131296258;
        public static int sound_crash = 2131296259;
        public static int sound_redline = 2131296260;
        public static int sound_session = 2131296261;
        public static int sound_shift = 2131296262;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131361795;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_DriveLab = 2131427337;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131558400;

        private xml() {
        }
    }
}
