package com.elvovan.beacon.libs;

/**
 * Wrapper class for Compile time Resources
 */
public final class R {
    private R() {
    }

    public static final class string {

        public static int app_name = 2131755046;

        private string() { }
    }
}
