package com.meldelix.api;

public final class R {
    public static final class string {
        /**
         * Resource id for the app_name string. The value must match the packaged resource table.
         */
        public static final int app_name = 2131165184;
    }
}
