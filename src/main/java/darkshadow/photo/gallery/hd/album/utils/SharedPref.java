/*
 * Both methods open the same private preferences file on each call; apply updates memory at once
 * and writes to disk later, so a read right after a write sees the new value.
 */
package darkshadow.photo.gallery.hd.album.utils;

import android.content.Context;

/**
 * String preferences of the app. A key never written reads "0".
 */
public class SharedPref {

    public static String getSharedPrefData(Context context, String key) {
        return context.getSharedPreferences(Constants.PRFS_NAME, Context.MODE_PRIVATE).getString(key, "0");
    }

    public static void setSharedPrefData(Context context, String key, String value) {
        context.getSharedPreferences(Constants.PRFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
