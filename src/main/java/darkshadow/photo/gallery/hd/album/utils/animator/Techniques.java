/*
 * Maps each technique to an animator class and makes a fresh instance on each getAnimator call
 * through its no-argument constructor, wrapping any reflection failure in IllegalStateException.
 */
package darkshadow.photo.gallery.hd.album.utils.animator;

public enum Techniques {
    ZoomIn(ZoomInAnimator.class),
    ZoomInDown(ZoomInDownAnimator.class);

    private final Class<? extends BaseViewAnimator> animatorClass;

    Techniques(Class<? extends BaseViewAnimator> animatorClass) {
        this.animatorClass = animatorClass;
    }

    public BaseViewAnimator getAnimator() {
        try {
            return animatorClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
