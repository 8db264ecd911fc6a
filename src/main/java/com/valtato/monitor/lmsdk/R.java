package com.valtato.monitor.lmsdk;

public final class R {
    public static final class string {
        @SuppressWarnings("hiding")
        public static final int app_name=0x7f0f0027;
        @SuppressWarnings("hiding")
        public static final int hours_ago=0x7f0f0039;
        @SuppressWarnings("hiding")
        public static final int just_now=0x7f0f00a5;
        @SuppressWarnings("hiding")
        public static final int minutes_ago=0x7f0f00a6;


    }
    public static final class layout {
        @SuppressWarnings("hiding")
        public static final int activity_simulate=0x7f0c001c;

    }
    public static final class id{
        @SuppressWarnings("hiding") public static final int text_tip=0x7f090218;


    }

    public static final class dimen {
        @SuppressWarnings("hiding")
        public static final int mohist_utility_large_pad_min_height=0x7f07009e;
        @SuppressWarnings("hiding")
        public static final int mohist_utility_large_pad_min_width=0x7f07009f;
    }

    public static final class color {
        @SuppressWarnings("hiding")
        public static final int background_light_dark=0x7f06001c;
        @SuppressWarnings("hiding")
        public static final int black=0x7f06001f;
        @SuppressWarnings("hiding")
        public static final int colorAccent=0x7f06002c;
        @SuppressWarnings("hiding")
        public static final int colorControlActivated=0x7f06002d;
        @SuppressWarnings("hiding")
        public static final int colorPrimaryDark=0x7f06002e;
        @SuppressWarnings("hiding")
        public static final int colorSplashBackground=0x7f06002f;
        @SuppressWarnings("hiding")
        public static final int colorToolbarText=0x7f060030;
        @SuppressWarnings("hiding")
        public static final int colorTransparent=0x7f060031;
        @SuppressWarnings("hiding")
        public static final int defaultDivisionLine=0x7f060032;
        @SuppressWarnings("hiding")
        public static final int defaultHintText=0x7f060033;
        @SuppressWarnings("hiding")
        public static final int defaultLinkText=0x7f060034;
        @SuppressWarnings("hiding")
        public static final int defaultMainText=0x7f060035;

        @SuppressWarnings("hiding")
        public static final int switch_blue=0x7f0600a4;
        @SuppressWarnings("hiding")
        public static final int w1=0x7f0600ae;
        @SuppressWarnings("hiding")
        public static final int w2=0x7f0600af;
        @SuppressWarnings("hiding")
        public static final int w3=0x7f0600b0;
        @SuppressWarnings("hiding")
        public static final int w4=0x7f0600b1;
        @SuppressWarnings("hiding")
        public static final int w5=0x7f0600b2;
        @SuppressWarnings("hiding")
        public static final int white=0x7f0600b3;
    }
}
