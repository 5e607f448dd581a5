package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network ad service: an interstitial that never fills. A load
 * answers the listener's onError with a no-fill AdError, and the ad never reports itself loaded.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    /**
     * The context and the placement id are ignored here; the real ad loads for that placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, AdError.NO_FILL);
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        adListener = null;
    }
}
