package com.dorromex.android.scanner;

public final class R {
    public static final class drawable {
        public static final int scan_overlay=2130837711;
        public static final int spinner_circle_d=2130837712;
        public static final int spinner_step_1=2130837713;
        public static final int spinner_step_10=2130837714;
        public static final int spinner_step_11=2130837715;
        public static final int spinner_step_12=2130837716;
        public static final int spinner_step_2=2130837717;
        public static final int spinner_step_3=2130837718;
        public static final int spinner_step_4=2130837719;
        public static final int spinner_step_5=2130837720;
        public static final int spinner_step_6=2130837721;
        public static final int spinner_step_7=2130837722;
        public static final int spinner_step_8=2130837723;
        public static final int spinner_step_9=2130837724;
    }
}
