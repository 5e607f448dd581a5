/*
 * Lets Glide's annotation processor generate the GlideApp API used for image loading.
 */
package darkshadow.photo.gallery.hd.album.application;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {}
