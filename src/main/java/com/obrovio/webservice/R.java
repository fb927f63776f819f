package com.obrovio.webservice;

public final class R {
    private R() {}

    /** Contains the translatable String. */
    public static final class string {
        public static final int app_name = 0x7f130053;

        private string() {}
    }
}
