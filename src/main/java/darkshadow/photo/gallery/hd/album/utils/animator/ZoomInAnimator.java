/*
 * Prepares a fade-in that grows the view from 45% to full size on both axes as alpha goes from 0
 * to 1.
 */
package darkshadow.photo.gallery.hd.album.utils.animator;

import android.animation.ObjectAnimator;
import android.view.View;

public class ZoomInAnimator extends BaseViewAnimator {
    public void prepare(View target) {
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "scaleX", 0.45f, 1.0f), ObjectAnimator.ofFloat(target, "scaleY", 0.45f, 1.0f), ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f));
    }
}
