package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad service: keeps the test-mode flag and nothing else.
 */
public class AdSettings {
    private static boolean testMode;

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }
}
