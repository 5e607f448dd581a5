package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the Facebook Audience Network ad service: an empty strip, as no native ad ever
 * fills.
 */
public class NativeAdScrollView extends LinearLayout {

    /**
     * Manager and type are ignored here, so no ads are added.
     */
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
