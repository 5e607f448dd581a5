/*
 * Subclasses add their animators for the target to the one shared AnimatorSet in prepare; animate
 * runs prepare on every call, then gives all of them one duration and starts the set.
 */
package darkshadow.photo.gallery.hd.album.utils.animator;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * An animation of one view: prepare fills the AnimatorSet, animate plays it.
 */
public abstract class BaseViewAnimator {
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    public abstract void prepare(View target);

    public AnimatorSet getAnimatorAgent() {
        return mAnimatorSet;
    }

    public void animate(View target, long duration) {
        prepare(target);
        mAnimatorSet.setDuration(duration);
        mAnimatorSet.start();
    }
}
