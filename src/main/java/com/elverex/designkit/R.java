package com.elverex.designkit;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int canopy_dial_background = 0x7F020004;
    }

    public static final class drawable {
        private drawable() {}
        public static int canopy_dial_foreground = 0x7F040000;
    }

    public static final class font {
        private font() {}
        public static int barlow_semi_condensed_bold = 0x7F050000;
        public static int barlow_semi_condensed_semibold = 0x7F050001;
        public static int onest = 0x7F050002;
    }
}
