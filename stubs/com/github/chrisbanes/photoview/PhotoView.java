package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the zoomable PhotoView, which is not served by a registry here: an ImageView that
 * shows the image and keeps the zoomable flag, without pinch zoom.
 */
public class PhotoView extends ImageView {
    private boolean zoomable = true;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is only stored here; the real view turns zooming on or off with it.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }
}
