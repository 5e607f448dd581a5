/*
 * Fades the view in while it scales from 10% through 47.5% to full, dropping from above its
 * bottom, overshooting 60 px, then settling.
 */
package darkshadow.photo.gallery.hd.album.utils.animator;

import android.animation.ObjectAnimator;
import android.view.View;

public class ZoomInDownAnimator extends BaseViewAnimator {
    public void prepare(View target) {
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "scaleX", 0.1f, 0.475f, 1.0f), ObjectAnimator.ofFloat(target, "scaleY", 0.1f, 0.475f, 1.0f), ObjectAnimator.ofFloat(target, "translationY", -target.getBottom(), 60.0f, 0.0f), ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f, 1.0f));
    }
}
