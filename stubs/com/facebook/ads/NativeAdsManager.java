package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network ad service: native ads that never fill. A load
 * answers the listener's onAdError with a no-fill AdError.
 */
public class NativeAdsManager {
    private Listener listener;

    /**
     * The arguments are ignored here; the real manager requests that many ads for the placement.
     */
    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(NativeAd.MediaCacheFlag mediaCacheFlag) {
        if (listener != null) {
            listener.onAdError(AdError.NO_FILL);
        }
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
