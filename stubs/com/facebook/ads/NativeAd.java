package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad service: only the cache flag a load names.
 */
public class NativeAd {
    public enum MediaCacheFlag {
        ALL
    }
}
