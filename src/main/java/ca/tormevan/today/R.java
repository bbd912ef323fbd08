package ca.tormevan.today;

/** R surface for native resources used by this shell. */
public final class R {
    private R() {}

    public static final class id {
        public static int widget_brand = 2131230912;
        public static int widget_root = 2131230919;
        public static int widget_count = 2131230915;
        public static int widget_status = 2131230921;
        public static int widget_meeting = 2131230918;
        public static int widget_call = 2131230913;
        public static int widget_checkin = 2131230914;
        public static int widget_sos = 2131230920;
        public static int widget_help = 2131230917;
        public static int widget_delay = 2131230916;
        private id() {}
    }

    public static final class layout {
        public static int today_widget = 2131427373;
        public static int activity_main = 2131427356;
        private layout() {}
    }

    public static final class xml {
        public static int today_widget_info = 2131755012;
        public static int shortcuts = 2131755011;
        public static int file_paths = 2131755009;
        public static int config = 2131755008;
        private xml() {}
    }

    public static final class string {
        public static int widget_description = 2131558447;
        public static int app_name = 2131558428;
        public static int custom_url_scheme = 2131558436;
        public static int title_activity_main = 2131558446;
        public static int package_name = 2131558438;
        public static int shortcut_checkin = 2131558440;
        public static int shortcut_delay = 2131558441;
        public static int shortcut_halt = 2131558442;
        public static int shortcut_help = 2131558443;
        public static int shortcut_sos = 2131558444;
        private string() {}
    }

    public static final class drawable {
        public static int widget_bg = 2131165301;
        public static int ic_launcher_foreground = 2131165281;
        public static int ic_launcher_background = 2131165280;
        public static int splash = 2131165297;
        private drawable() {}
    }

    public static final class color {
        public static int ic_launcher_background = 2131034168;
        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;
        private mipmap() {}
    }

    public static final class style {
        public static int AppTheme_NoActionBarLaunch = 2131623943;
        public static int AppTheme_NoActionBar = 2131623942;
        public static int AppTheme = 2131623941;
        private style() {}
    }
}
