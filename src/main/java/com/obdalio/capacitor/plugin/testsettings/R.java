package com.obdalio.capacitor.plugin.testsettings;

public final class R {
    private R() { }

    public static final class id {
        public static int close_button = 2131230942;
        public static int environmentRadioGroup = 2131231159;

        private id() { }
    }

    public static final class layout {
        public static int fragment_test_settings = 2131427421;

        private layout() { }
    }
}
