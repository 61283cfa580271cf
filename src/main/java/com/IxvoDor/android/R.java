package com.IxvoDor.android;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=2131099677;
        public static final int activity_vertical_margin=2131099678;
    }
    public static final class drawable {
        public static final int ic_launcher=2130837607;
    }
    public static final class id {
        public static final int action_settings=2131493041;
    }
    public static final class menu {
        public static final int main=2131623936;
    }
    public static final class string {
        public static final int action_settings=2131230929;
        public static final int hello_world=2131230928;
    }
    public static final class style {
        public static final int AppBaseTheme=2131296275;
        public static final int AppTheme=2131296276;
    }
}
