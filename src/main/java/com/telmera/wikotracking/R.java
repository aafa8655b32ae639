package com.telmera.wikotracking;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class string {
        public static final int lib_test_screen_name=0x7f0e0055;
        public static final int lib_test_action=0x7f0e0052;
        public static final int lib_test_category=0x7f0e0053;
        public static final int app_name=0x7f0e0025;
        public static final int lib_test_label=0x7f0e0054;
        public static final int common_google_play_services_unknown_issue=0x7f0e0032;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f0d0001;
        public static final int ic_launcher_round=0x7f0d0002;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0a00b6;
    }
    public static final class color {
        public static final int colorAccent=0x7f06002c;
        public static final int colorPrimaryDark=0x7f06002e;
        public static final int colorPrimary=0x7f06002d;
    }
}
