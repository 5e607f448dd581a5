/*
 * with makes a new animator from the technique, duration stores milliseconds (1000 if never
 * called), and playOn starts the animation on the view and returns the animator, whose AnimatorSet
 * is then already running.
 */
package darkshadow.photo.gallery.hd.album.utils.animator;

import android.view.View;

/**
 * Plays a Techniques animation on a view: YoYo.with(technique).duration(ms).playOn(view).
 */
public class YoYo {
    private final BaseViewAnimator animator;
    private long duration = 1000;

    private YoYo(BaseViewAnimator animator) {
        this.animator = animator;
    }

    public static YoYo with(Techniques technique) {
        return new YoYo(technique.getAnimator());
    }

    public YoYo duration(long duration) {
        this.duration = duration;
        return this;
    }

    public BaseViewAnimator playOn(View target) {
        animator.animate(target, duration);
        return animator;
    }
}
