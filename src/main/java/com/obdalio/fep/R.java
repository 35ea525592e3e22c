package com.obdalio.fep;

public final class R {
    private R() { }

    public static final class bool {
        public static int com_braze_firebase_cloud_messaging_registration_enabled = 2130968578;
        public static int com_braze_handle_push_deep_links_automatically = 2130968579;

        private bool() { }
    }

    public static final class color {
        public static int ic_launcher_background = 2131034276;

        private color() { }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165372;
        public static int ic_launcher_foreground = 2131165373;
        public static int splash = 2131165483;

        private drawable() { }
    }

    public static final class integer {
        public static int com_braze_default_notification_accent_color = 2131296261;

        private integer() { }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() { }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() { }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int channel_description = 2131755051;
        public static int channel_name = 2131755052;
        public static int com_braze_api_key = 2131755057;
        public static int com_braze_custom_endpoint = 2131755058;
        public static int com_braze_firebase_cloud_messaging_sender_id = 2131755062;
        public static int custom_url_scheme = 2131755089;
        public static int gcm_defaultSenderId = 2131755104;
        public static int google_api_key = 2131755106;
        public static int google_app_id = 2131755107;
        public static int google_crash_reporting_api_key = 2131755108;
        public static int google_storage_bucket = 2131755109;
        public static int package_name = 2131755258;
        public static int project_id = 2131755264;
        public static int title_activity_main = 2131755291;

        private string() { }
    }

    public static final class style {
        public static int AppTheme = 2131820555;
        public static int AppTheme_NoActionBar = 2131820556;
        public static int AppTheme_NoActionBarLaunch = 2131820557;

        private style() { }
    }

    public static final class xml {
        public static int config = 2131951616;
        public static int file_paths = 2131951617;
        public static int network_security_config = 2131951619;

        private xml() { }
    }
}
