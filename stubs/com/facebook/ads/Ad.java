package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad service: an ad that never fills.
 */
public interface Ad {
}
