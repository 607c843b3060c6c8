package com.kd.dynamic.calendar.generator;

public final class R {
    public static final class drawable {
        public static final int idfc_launcher=0x7f0200df;
    }
    public static final class string {
        public static final int app_name=0x7f070085;
    }
}
