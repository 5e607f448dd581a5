package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad service: only the view type a scroll view names.
 */
public class NativeAdView {
    public enum Type {
        HEIGHT_100
    }
}
