/*
 * Reuses the parent's timer and end handling, and swaps only the list size and the path each slide
 * is loaded from.
 */
package darkshadow.photo.gallery.hd.album.activity;

import darkshadow.photo.gallery.hd.album.utils.Constants;

/**
 * The slide show of the hidden media: Constants.PRIVATE_IMAGE_LIST, each shown from its hidden
 * copy.
 */
public class SlideShowPrivateActivity extends SlideShowActivity {

    @Override
    protected int getCount() {
        return Constants.PRIVATE_IMAGE_LIST.size();
    }

    @Override
    protected String getPath(int index) {
        return Constants.PRIVATE_IMAGE_LIST.get(index).getMediaNewPath();
    }
}
