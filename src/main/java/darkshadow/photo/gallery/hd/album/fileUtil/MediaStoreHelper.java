/*
 * Keeps the platform MediaStore in step with file operations by rewriting, deleting and rescanning
 * entries keyed by the _data path column. The end of a scan is announced with a
 * SFILEBROWSERSCANNERFINISHED local broadcast. Scans go through MediaScannerConnection, and its
 * callback cancels a pending fallback runnable on the supplied Handler and broadcasts at once.
 * When no callback comes, or it comes late, the runnable posted by setTimerForScanCompletedError
 * sends the same broadcast after a delay.
 */
package darkshadow.photo.gallery.hd.album.fileUtil;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaStoreHelper {

    public static final String SFILEBROWSERSCANNERFINISHED = "FileBrowser_scanner_finished";
    private final Context mContext;
    private MediaScannerConnection.OnScanCompletedListener mOnScanCompletedListener = new ScanCompletedCallback();
    /**
     * The fallback runnable is posted here. When this is null, no timer is set and only scan
     * callbacks broadcast.
     */
    private Handler mHandler;
    private Runnable runnable = new FinishedRunnable();

    public MediaStoreHelper(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Returns true when the lowercased Build.BRAND contains a fixed substring. On such devices the
     * scan methods below always scan through MediaScannerConnection.
     */
    public static boolean isLenovoProduct() {
        String brand = Build.BRAND.toLowerCase();
        if (!TextUtils.isEmpty(brand) && brand.contains("lenovo")) {
            return true;
        } else {
            return false;
        }
    }

    public static void notifyUpdates(Context context, String path) {
        if (path != null) {
            notifyUpdates(context, new String[]{path});
        }

    }

    public static void notifyUpdates(Context context, String[] paths) {
        if (paths != null && paths.length <= 0) {

        }
    }

    /**
     * Points the row whose _data equals oldPath at newPath and its file name, then rescans newPath
     * with no listener. Provider errors are logged, not thrown.
     */
    public void updateInMediaStore(String newPath, String oldPath) {
        if (mContext != null && !TextUtils.isEmpty(newPath) && !TextUtils.isEmpty(newPath)) {
            ContentResolver mediaProvider = mContext.getContentResolver();
            Uri uri = MediaStore.Files.getContentUri("external");
            String where = MediaStore.Audio.Media.DATA + "=?";
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Audio.Media.DATA, newPath);
            contentValues.put(MediaStore.Audio.Media.DISPLAY_NAME, new File(newPath).getName());

            try {
                mediaProvider.update(uri, contentValues, where, new String[]{oldPath});
                scanPathforMediaStore(newPath, null);
            } catch (Exception e) {
                Log.e("FileBrowser", "RemoteException in mediaProvider.update", e);
            }

        }
    }

    public void scanPathforMediaStore(String path) {
        if (mContext != null && !TextUtils.isEmpty(path)) {
            String[] paths = {path};

            // Both branches arm the 3000 ms timer. It is the only completion signal on the
            // notifyUpdates branch and a fallback if the scan callback never arrives.
            int delayMillis = 3000;
            if (!isLenovoProduct() && !(new File(path)).isFile()) {
                notifyUpdates(mContext, path);
                delayMillis = 3000;
            } else {
                MediaScannerConnection.scanFile(mContext, paths, null, mOnScanCompletedListener);
            }

            setTimerForScanCompletedError(delayMillis); // wait for scanning
        }

    }

    public void scanPathforMediaStore(String path,
                                      MediaScannerConnection.OnScanCompletedListener oncompletelistener) {
        if (mContext != null && !TextUtils.isEmpty(path)) {
            String[] paths = {path};

            // Only the non-file branch arms a 1000 ms timer. A scanned file reports through the
            // caller's listener alone, so with the null listener that updateInMediaStore passes,
            // no finish broadcast follows.
            if (!isLenovoProduct() && !(new File(path)).isFile()) {
                notifyUpdates(mContext, path);
                setTimerForScanCompletedError(1000);
            } else {
                MediaScannerConnection.scanFile(mContext, paths, null, oncompletelistener);
            }

        }
    }

    /**
     * Scans every path through the shared callback and arms no timer.
     */
    public void scanPathforMediaStore(List<String> scanPaths) {
        if (mContext != null && !scanPaths.isEmpty()) {
            if (scanPaths.size() > 0) {
                String[] paths = new String[scanPaths.size()];
                scanPaths.toArray(paths);
                MediaScannerConnection.scanFile(mContext, paths, null, mOnScanCompletedListener);
            }
        }
    }

    /**
     * On the non-matching brand branch the given listener is not used, because
     * scanPathforMediaStoreEx reports through the internal callback. Both branches arm a 3000 ms
     * fallback.
     */
    public void scanPathforMediaStore(List<String> scanPaths,
                                      MediaScannerConnection.OnScanCompletedListener oncompletelistener) {
        if (mContext != null && !scanPaths.isEmpty()) {

            String[] paths = new String[scanPaths.size()];
            scanPaths.toArray(paths);
            if (isLenovoProduct()) {
                MediaScannerConnection.scanFile(mContext, paths, null, oncompletelistener);
                setTimerForScanCompletedError(3000);
            } else {
                scanPathforMediaStoreEx(scanPaths);
                setTimerForScanCompletedError(3000);
            }

        }

    }

    /**
     * Splits the paths by File.isFile. Directories and missing paths go to notifyUpdates, and
     * regular files go to MediaScannerConnection, each group as one batch.
     */
    private void scanPathforMediaStoreEx(List<String> scanpaths) {
        List<String> listFile = new ArrayList<String>();
        List<String> listDir = new ArrayList<String>();
        for (int i = 0; i < scanpaths.size(); i++) {
            String filePath = scanpaths.get(i);
            if ((new File(filePath)).isFile()) listFile.add(filePath);
            else listDir.add(filePath);
        }

        if (listDir.size() > 0) {
            String[] paths = new String[listDir.size()];
            listDir.toArray(paths);
            notifyUpdates(mContext, paths);
        }

        if (listFile.size() > 0) {
            String[] paths = new String[listFile.size()];
            listFile.toArray(paths);
            MediaScannerConnection.scanFile(mContext, paths, null, mOnScanCompletedListener);
        }
    }

    /**
     * Removing before posting keeps at most one finish runnable pending, so repeated calls restart
     * the countdown instead of queueing extra broadcasts.
     */
    private void setTimerForScanCompletedError(int time) {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, time);
        }

    }

    public void deleteFileInMediaStore(List<String> paths) {
        // SQLite binds at most 999 arguments in one statement on older devices, so a longer list
        // is deleted in parts of that size.
        if (paths != null && paths.size() > 999) {
            // For example, 2500 paths give sublists [0,999), [999,1998) and [1998,2500) of sizes
            // 999, 999 and 502. Each one takes the branch below when recursed.
            for (int from = 0; from < paths.size(); from += 999) {
                deleteFileInMediaStore(paths.subList(from, Math.min(from + 999, paths.size())));
            }
            return;
        }
        if (paths != null && paths.size() > 0) {
            Uri uri = MediaStore.Files.getContentUri("external");
            StringBuilder placeholders = new StringBuilder();
            placeholders.append('?');

            // Builds one '?' plus one ",?" for each remaining path. Three paths give "_data
            // IN(?,?,?)", with the paths bound in list order.
            for (int i = 0, itemsSize = paths.size() - 1; i < itemsSize; i++) {
                placeholders.append(",?");
            }

            String where = MediaStore.Audio.Media.DATA + " IN(" + placeholders.toString() + ")";

            try {
                if ((mContext != null && !paths.isEmpty())) {
                    ContentResolver cr = mContext.getContentResolver();
                    String[] selectionArgs = new String[paths.size()];
                    paths.toArray(selectionArgs);
                    Log.i("FileBrowser", "deleteFileInMediaStore,delete.");
                    cr.delete(uri, where, selectionArgs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes only the row whose _data equals path exactly. Rows for files beneath a directory
     * path are left alone.
     */
    public void deleteFileInMediaStore(String path) {
        if (!TextUtils.isEmpty(path)) {
            Uri uri = MediaStore.Files.getContentUri("external");
            String where = MediaStore.Audio.Media.DATA + "=?";
            String[] selectionArgs = new String[]{path};

            try {
                if (mContext != null) {
                    mContext.getContentResolver().delete(uri, where, selectionArgs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the finish broadcast when no scan callback has cancelled this runnable in time.
     */
    class FinishedRunnable implements Runnable {
        public void run() {
            if (mContext != null)
                FileUtil.sendBroadcastWithLocalManager(mContext, new Intent(SFILEBROWSERSCANNERFINISHED));
        }
    }

    class ScanCompletedCallback
            implements MediaScannerConnection.OnScanCompletedListener {
        /**
         * The platform calls this once per scanned path, so a multi-path scan sends one broadcast
         * per path. Cancelling the pending fallback first keeps the timer from adding another.
         */
        public void onScanCompleted(String path, Uri uri) {
            if (mHandler != null) mHandler.removeCallbacks(runnable);
            FileUtil.sendBroadcastWithLocalManager(mContext, new Intent(SFILEBROWSERSCANNERFINISHED));
            Log.i("FileBrowser", "mOnScanCompletedListener out");
        }
    }
}
