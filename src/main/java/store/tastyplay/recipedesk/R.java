package store.tastyplay.recipedesk;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_recipedesk = 2130968582;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;
        public static int export_paths = 2131492866;
    }

    public static final class raw {
        private raw() {}

        public static int apache_license = 2131230720;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131361792;
    }
}
