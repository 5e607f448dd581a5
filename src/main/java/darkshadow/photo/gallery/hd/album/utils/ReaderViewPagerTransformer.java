/*
 * ViewPager calls transformPage for each attached page while scrolling, with its offset from the
 * current page, and alpha, translation and scale are set from that offset alone.
 */
package darkshadow.photo.gallery.hd.album.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition of the viewers. DEPTH: the leaving page fades and shrinks behind the coming one.
 */
public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    public enum TransformType {
        DEPTH
    }

    private final TransformType mTransformType;

    public ReaderViewPagerTransformer(TransformType transformType) {
        mTransformType = transformType;
    }

    @Override
    public void transformPage(View page, float position) {
        if (mTransformType == TransformType.DEPTH && position > 0 && position < 1) {
            // The page leaving to the right stays in place, fading and shrinking.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            // Halfway gone, at 0.5: scale 0.75 + 0.25 × 0.5 = 0.875, alpha 0.5, and translationX
            // of minus half the width cancels the scroll.
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else {
            // Every other page is reset: fully shown within one page of the centre, hidden at an
            // offset of one or more.
            page.setAlpha(position <= -1 || position >= 1 ? 0 : 1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        }
    }
}
