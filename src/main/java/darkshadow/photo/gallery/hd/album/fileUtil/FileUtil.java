/*
 * Two helpers. One sends an intent through LocalBroadcastManager, so only receivers registered in
 * this app's process get it. The other renames a folder without replacing an existing one.
 */
package darkshadow.photo.gallery.hd.album.fileUtil;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

public class FileUtil {

    public static void sendBroadcastWithLocalManager(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Renames a folder on disk. False when the target already exists or the rename fails.
     */
    public static boolean renameFolder(File oldFolder, File newFolder, Context context) {
        if (newFolder.exists()) {
            return false;
        }
        // File.renameTo reports failure by returning false rather than throwing.
        return oldFolder.renameTo(newFolder);
    }
}
