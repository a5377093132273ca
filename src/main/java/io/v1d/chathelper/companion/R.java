package io.v1d.chathelper.companion;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_chat_helper = 0x7F040009;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7F090001;
    }

    public static final class style {
        private style() {}
        public static int Theme_ChatHelperCompanion = 0x7F0A0008;
    }

    public static final class xml {
        private xml() {}
        public static int network_security_config = 0x7F0C0000;
    }
}
