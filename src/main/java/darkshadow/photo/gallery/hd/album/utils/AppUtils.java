/*
 * Static helpers for a gallery screen, most of which share the lists held in Constants.
 * fetchAllData reads image and video rows from the MediaStore into
 * Constants.CUSTOM_MEDIA_ARRAY_LIST, newest first. fetchAlbum, fetchSection and getAlbumDetail
 * then read that list, so they only see what the last fetchAllData call found. The file operations
 * change a file and its MediaStore row together, and hidden items are tracked through DBHelper.
 * The sort methods reorder Constants.IMAGE_LIST according to the "sortType" and "sortOrder"
 * strings that openSortDialog saves in SharedPref.
 */
package darkshadow.photo.gallery.hd.album.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.model.Album;
import darkshadow.photo.gallery.hd.album.model.CustomMedia;
import darkshadow.photo.gallery.hd.album.model.CustomMediaPrivate;
import darkshadow.photo.gallery.hd.album.model.Section;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;

public class AppUtils {
    private static FileInputStream fileInputStream;
    /**
     * Scratch values for copyFileToOther, kept as static fields, so every call reads and writes
     * the same variables.
     */
    private static int bytesRead, bytesAvailable, bufferSize;
    private static byte[] buffer;
    /**
     * Upper bound of 1 MiB on the buffer size and on each read in copyFileToOther.
     */
    private static int maxBufferSize = 1024 * 1024;

    public enum MediaType {
        VIDEO, IMAGE, VIDEO_IMAGE
    }

    /**
     * Picks the direction in the sort methods; a null value matches neither branch, and the list
     * is left unsorted.
     */
    public enum SortOrder {
        ASCENDING, DESCENDING
    }

    // convert dp to px
    public static float DPtoPX(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Density is the scale factor against a 160 dpi screen, so 16 dp at density 2.0 gives 32
        // px.
        return dp * density;
    }

    // convert px to dp
    public static float PXtoDP(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // The inverse of DPtoPX: 48 px at density 3.0 gives 16 dp.
        return px / density;
    }

    // create directory
    public static void createDirectory(String directoryPath) {
        File file = new File(directoryPath);
        // Only a missing path is created; an existing file or directory is left as it is,
        // permissions included.
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories; its result is not checked before
            // the permission call.
            file.mkdirs();
            file.setExecutable(true);
        }
    }

    // create gallery directory
    public static File createGalleryDirectory() {
        // Pictures sits directly under the external storage root, so creating it with mkdir before
        // Gallery is enough to make the two-level path.
        File picturesFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), Environment.DIRECTORY_PICTURES);
        if (!picturesFolder.exists()) picturesFolder.mkdir();

        File folder = new File(picturesFolder, "Gallery");
        if (!folder.exists()) folder.mkdir();

        // The File is returned even if either mkdir failed, so callers get a path that may not
        // exist.
        return folder;
    }

    // get current date time
    public static String getTimeNow() {
        // Digits for year, month and day, an underscore, then 24-hour hour, minute and second, all
        // zero-padded, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdf.format(new Date());
    }

    // format byte count as readable size
    public static String getFileSize(long size) {
        // Zero or a negative size returns "0" with no unit; this also keeps log10 away from zero
        // and negative input.
        if (size <= 0) return "0";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is floor(log base 1024 of size): 1023 gives 0 (bytes), and 1536 gives about
        // 1.058, so 1.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern keeps at most two decimals and drops trailing zeros, so 1536 gives "1.5 KB"
        // and 1,500,000 gives 1.4305… and so "1.43 MB".
        return new DecimalFormat("###0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    // open video in external player
    public static void videoIntent(Context context, String path) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(path);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the receiving player open the content Uri without storage
                // permission of its own.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(context, "darkshadow.photo.gallery.hd.album.provider", file), "video/*");
                context.startActivity(intent);
            } else {
                File file = new File(path);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "video/*");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // share multiple file
    public static void shareMultipleFile(Context context, ArrayList uris) {
        Intent shareIntent;
        // A null list makes the call a no-op.
        if (uris != null) {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // NEW_TASK lets this start from a Context that is not an Activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
        }
    }

    // fetch all images and videos
    public static void fetchAllData(Context context) {
        // "datetaken", "bucket_id" and "bucket_display_name" are given as raw column names; bucket
        // id and name group files by their folder.
        String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE, "datetaken", "bucket_id", "bucket_display_name"};

        // The Files table also holds non-media files, so only rows typed as image or video are
        // kept.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

        // Newest first; the list keeps this order, and fetchSection and fetchAlbum rely on it.
        String order = "datetaken" + " DESC";
        Uri uri = MediaStore.Files.getContentUri("external");

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, selection, null, order);

        try {
            // The list is cleared only when the query returns at least one row, so an empty result
            // keeps the previous contents.
            if (cursor.moveToFirst()) {
                Constants.CUSTOM_MEDIA_ARRAY_LIST.clear();

                // One Calendar is reused for every row, reset from each row's taken time before
                // formatting.
                Calendar calendar = Calendar.getInstance();
                while (!cursor.isAfterLast()) {
                    File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                    // Rows whose file is gone from disk are logged and skipped, so the list holds
                    // only files that existed during this pass.
                    if (file.exists()) {
                        long milliSecond = cursor.getLong(cursor.getColumnIndex("datetaken"));
                        calendar.setTimeInMillis(milliSecond);

                        // The "MMMM yyyy" label (full month name and year) is stored as the taken
                        // time, and fetchSection groups on that string; the raw milliseconds are
                        // kept for sortByTime.
                        CustomMedia customMedia = new CustomMedia(cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)),
                                cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)), milliSecond, DateFormat.format("MMMM yyyy", calendar).toString(),
                                cursor.getString(cursor.getColumnIndex("bucket_id")), cursor.getString(cursor.getColumnIndex("bucket_display_name")),
                                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));

                        Constants.CUSTOM_MEDIA_ARRAY_LIST.add(customMedia);

                    } else Log.i("Gallery", "File not exists - " + file.getAbsolutePath());

                    // The loop ends once the cursor moves past the last row.
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    // fetch all albums
    public static void fetchAlbum(Context context) {
        // The query only counts rows, so two columns are enough.
        String[] projection = new String[]{MediaStore.Files.FileColumns.MEDIA_TYPE, "bucket_id"};

        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
        Uri uri = MediaStore.Files.getContentUri("external");

        // The album list is rebuilt from scratch on each call.
        Constants.ALBUM_LIST_NEW.clear();
        Cursor cursor;
        // Holds bucket ids that already have an Album, so each bucket gets one entry; its cover is
        // the first item met, which is the newest because of the list order.
        HashSet<String> hashSet = new HashSet<>();
        for (CustomMedia customMedia : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
            if (!hashSet.contains(customMedia.getMediaBucketId())) {
                try {
                    // The count comes from the MediaStore, not from the in-memory list, so it also
                    // includes rows whose files fetchAllData skipped as missing.
                    cursor = context.getContentResolver().query(uri, projection, selection + " AND " + "bucket_id" + "=?", new String[]{customMedia.getMediaBucketId()}, null);
                    Constants.ALBUM_LIST_NEW.add(new Album(customMedia.getMediaBucketId(), customMedia.getMediaParent(), customMedia.getMediaPath(), cursor.getCount(), customMedia.getMediaType()));
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The id is marked even when the query threw, so a failed bucket gets no entry and
                // is not tried again in this call.
                hashSet.add(customMedia.getMediaBucketId());
            }
        }

        // Sorts by the text after the last separator of the bucket name, ignoring case; a name
        // without separators is compared whole.
        Collections.sort(Constants.ALBUM_LIST_NEW, new Comparator<Album>() {
            @Override
            public int compare(final Album object1, final Album object2) {
                File file1 = new File(object1.getMediaBucketName());
                File file2 = new File(object2.getMediaBucketName());
                return file1.getName().compareToIgnoreCase(file2.getName());
            }
        });

        // The favourites entry is inserted at index 0 after sorting, so it always stays first.
        DBHelper dbHelper = new DBHelper(context);
        try {
            ArrayList<CustomMedia> customMediaArrayList = dbHelper.getFavoriteFile();
            // A null result adds nothing; an empty list makes get(0) throw, which the catch below
            // absorbs, so no entry is added either way.
            if (customMediaArrayList != null) {
                // The first favourite supplies the entry's bucket, name, cover and type, and the
                // entry's count is the number of favourites.
                CustomMedia customMedia = customMediaArrayList.get(0);
                if (customMedia != null) {
                    Constants.ALBUM_LIST_NEW.add(0, new Album(customMedia.getMediaBucketId(), customMedia.getMediaParent(), customMedia.getMediaPath(),
                            customMediaArrayList.size(), customMedia.getMediaType()));
                }
                customMediaArrayList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Splits the media list into runs of equal month labels, one Section per run, keeping the
     * run's first path as its cover; the list must not be empty, because get(0) runs first.
     */
    public static void fetchSection(Context context) {
        String date = Constants.CUSTOM_MEDIA_ARRAY_LIST.get(0).getMediaTakenTime();
        String path = Constants.CUSTOM_MEDIA_ARRAY_LIST.get(0).getMediaPath();
        // count starts at 0 because the loop visits element 0 again and counts it there.
        int count = 0;

        Constants.SECTION_LIST.clear();
        for (int i = 0; i < Constants.CUSTOM_MEDIA_ARRAY_LIST.size(); i++) {
            if (Constants.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaTakenTime().equalsIgnoreCase(date)) {
                count++;
            } else {
                Constants.SECTION_LIST.add(new Section(date, path, count));
                date = Constants.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaTakenTime();
                path = Constants.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaPath();
                count = 1;
            }
        }
        // The last run is only closed here, after the loop.
        Constants.SECTION_LIST.add(new Section(date, path, count));
    }

    // delete this file
    public static boolean deleteFile(Context context, CustomMedia customMedia) {
        File file = new File(customMedia.getMediaPath());
        // An already-missing file returns false, and its MediaStore row is left in place.
        if (!file.exists()) return false;

        // The row is removed by its id first, so the gallery stops listing the item even if the
        // file delete below fails.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns._ID + "=" + customMedia.getMediaId(), null);
        // Covers both outcomes of the row delete: if the file is already gone the result is true;
        // otherwise File.delete decides the result.
        return !file.exists() || file.delete();
    }

    /**
     * Hides customMedia behind its copy hiddenCopy: the private row is written first and the
     * original deleted after it, and its favorite row goes. When either step fails the item stays
     * public, and the copy and its row go. True when the item is hidden.
     */
    public static boolean hideOriginal(Context context, DBHelper dbHelper, CustomMedia customMedia, File hiddenCopy) {
        // && short-circuits, so the original is deleted only after the private row was written.
        if (dbHelper.addToPrivate(customMedia, hiddenCopy.getAbsolutePath()) && deleteFile(context, customMedia)) {
            dbHelper.removeFromFavorite(customMedia.getMediaId());
            return true;
        }
        dbHelper.removeFromPrivate(customMedia.getMediaId());
        hiddenCopy.delete();
        return false;
    }

    // delete private this file
    public static boolean deletePrivateFile(Context context, CustomMediaPrivate customMediaPrivate) {
        // Works on the hidden copy's path; no database row is touched here.
        File file = new File(customMediaPrivate.getMediaNewPath());
        if (!file.exists()) return false;

        file.delete();
        // True only if the file is gone after the delete attempt.
        return !file.exists();
    }

    // rename this file
    public static String renameFile(Context context, CustomMedia customMedia, String newName) {
        String newFileName = null;
        File from = new File(customMedia.getMediaPath());
        // newName is joined to the original's parent directory, so the file stays in the same
        // folder.
        File to = new File(from.getParent() + File.separator + newName);

        // An existing target is never overwritten; a missing source, a taken name or a failed
        // renameTo all return null.
        if (from.exists() && !to.exists()) {
            if (from.renameTo(to)) {
                if (to.exists()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Files.FileColumns.DATA, to.getAbsolutePath());
                    // The MediaStore row keeps its id but gets the new path, so it still points at
                    // the file.
                    context.getContentResolver().update(MediaStore.Files.getContentUri("external"), contentValues, MediaStore.Files.FileColumns._ID + "=" + customMedia.getMediaId(), null);
                    Toast.makeText(context, "Rename successfully", Toast.LENGTH_SHORT).show();
                    newFileName = to.getAbsolutePath();
                }
            }
        }
        return newFileName;
    }

    // rename private file in the database
    public static String renamePrivateFile(Context context, CustomMediaPrivate customMediaPrivate, String newName) {
        String newFileName = null;
        File from = new File(customMediaPrivate.getMediaPath());
        // The target is built from the item's original path, and the name clash is checked in that
        // folder.
        File to = new File(from.getParent() + File.separator + newName);

        if (!to.exists()) {
            try {
                DBHelper dbHelper = new DBHelper(context);
                dbHelper.renamePrivateFile(customMediaPrivate.getMediaId(), to.getAbsolutePath());
                dbHelper.close();
                newFileName = to.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newFileName;
    }

    /**
     * Returns the screen x and y for the popup's top-left corner next to the anchor view.
     */
    public static int[] getViewCoordinates(View view, View popupView) {
        int[] coord = new int[2];

        int[] pos = new int[2];
        view.getLocationOnScreen(pos);

        int height = view.getHeight();

        // Width and height are those of the default display.
        int width = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int screenHeight = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        // UNSPECIFIED as the whole spec means size 0 in UNSPECIFIED mode, so the popup measures at
        // its natural size.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupView.getMeasuredHeight();
        int popupWidth = popupView.getMeasuredWidth();

        // Screen 1920 high, anchor top 1700 and height 100 leave 120 px below; a popup 300 high
        // does not fit, so it goes above at y = 1700 - 300 = 1400.
        boolean isDownLine = screenHeight - pos[1] - height < popupHeight;

        // When true, the popup sits above the anchor, ending at its top. Otherwise it starts at
        // the anchor's bottom edge. Either way it ends at the screen's right edge.
        if (isDownLine) {
            // With display width 1080 and popup width 400, x = 680.
            coord[0] = width - popupWidth;
            coord[1] = pos[1] - popupHeight;
        } else {
            coord[0] = width - popupWidth;
            coord[1] = pos[1] + height;
        }
        return coord;
    }

    /**
     * Copies previousPath into a new file at newPath; true only when the whole loop finished
     * without an exception.
     */
    public static boolean copyFileToOther(String previousPath, String newPath) {
        boolean isCopy = false;
        try {
            File previousFile = new File(previousPath);
            File newFile = new File(newPath);
            // Opening a file for writing empties it, so nothing is copied onto a file that is
            // already there, the source itself included.
            if (newFile.exists()) return false;
            // Both streams are closed when the copy ends, whether or not it threw.
            try (FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                 DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
                 FileInputStream fileInputStream = new FileInputStream(previousFile)) {

                // available() sizes the buffer once, capped at 1 MiB; later reads ask for no more
                // than that buffer holds.
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                // Read file; only the bytes each read returned are written.
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                // The loop ends when read returns -1 at end of stream, or 0 because a zero-length
                // read was asked for; an empty source gives a zero-length buffer, skips the loop
                // and leaves an empty copy that counts as a success.
                while (bytesRead > 0) {
                    dataOutputStream.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
            }
            isCopy = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCopy;
    }

    public static void refreshMediaStore(final Context context, File file) {
        // From KitKat on, a scan-file broadcast asks the media scanner to index the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } else {
            // Older versions scan through MediaScannerConnection; the completion callback is
            // empty, so nothing waits for the result.
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        }
    }

    public static void getAlbumDetail(final Context context, Album album) {
        try {
            // The size is summed from the in-memory list for this bucket, and a missing file adds
            // 0 through File.length.
            long size = 0;
            for (CustomMedia customMedia : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
                if (customMedia.getMediaBucketId().equals(album.getMediaBucketId())) {
                    File file = new File(customMedia.getMediaPath());
                    size += file.length();
                }
            }
            final Dialog dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_album_detail);

            ((TextView) dialog.findViewById(R.id.txtTitle)).setText(album.getMediaBucketName());
            ((TextView) dialog.findViewById(R.id.txtSize)).setText(AppUtils.getFileSize(size));
            ((TextView) dialog.findViewById(R.id.txtCount)).setText(String.valueOf(album.getCount()));
            ((TextView) dialog.findViewById(R.id.txtPath)).setText(new File(album.getMediaPath()).getParent());

            dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogDismiss.dismissWithCheck(dialog);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares only the file names, not their folders, ignoring case; the descending comparator
     * swaps its arguments.
     */
    public static void sortByName(SortOrder sd) {
        if (sd == SortOrder.ASCENDING) {
            Collections.sort(Constants.IMAGE_LIST, new Comparator<CustomMedia>() {
                @Override
                public int compare(final CustomMedia object1, final CustomMedia object2) {
                    File file1 = new File(object1.getMediaPath());
                    File file2 = new File(object2.getMediaPath());
                    return file1.getName().compareToIgnoreCase(file2.getName());
                }
            });
        } else if (sd == SortOrder.DESCENDING) {
            Collections.sort(Constants.IMAGE_LIST, new Comparator<CustomMedia>() {
                @Override
                public int compare(final CustomMedia object1, final CustomMedia object2) {
                    File file1 = new File(object1.getMediaPath());
                    File file2 = new File(object2.getMediaPath());
                    return file2.getName().compareToIgnoreCase(file1.getName());
                }
            });
        }
    }

    /**
     * Sizes are read from disk on every comparison, and a missing file counts as 0 bytes. Both
     * branches give comparisons with the same sign, so the order does not depend on the version.
     */
    public static void sortBySize(SortOrder sd) {
        if (sd == SortOrder.ASCENDING) {
            Collections.sort(Constants.IMAGE_LIST, new Comparator<CustomMedia>() {
                @Override
                public int compare(final CustomMedia object1, final CustomMedia object2) {
                    File file1 = new File(object1.getMediaPath());
                    File file2 = new File(object2.getMediaPath());
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Long.compare(file1.length(), file2.length()) :
                            Long.valueOf(file1.length()).compareTo(Long.valueOf(file2.length()));
                }
            });
        } else if (sd == SortOrder.DESCENDING) {
            Collections.sort(Constants.IMAGE_LIST, new Comparator<CustomMedia>() {
                @Override
                public int compare(final CustomMedia object1, final CustomMedia object2) {
                    File file1 = new File(object1.getMediaPath());
                    File file2 = new File(object2.getMediaPath());
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Long.compare(file2.length(), file1.length()) :
                            Long.valueOf(file2.length()).compareTo(Long.valueOf(file1.length()));
                }
            });
        }
    }

    /**
     * Compares the stored taken-time milliseconds, so ties keep their existing order, because
     * Collections.sort is stable.
     */
    public static void sortByTime(SortOrder sd) {
        if (sd == SortOrder.ASCENDING) {
            Collections.sort(Constants.IMAGE_LIST, new Comparator<CustomMedia>() {
                @Override
                public int compare(final CustomMedia object1, final CustomMedia object2) {
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Long.compare(object1.getMediaTakenMilli(), object2.getMediaTakenMilli()) :
                            Long.valueOf(object1.getMediaTakenMilli()).compareTo(Long.valueOf(object2.getMediaTakenMilli()));
                }
            });
        } else if (sd == SortOrder.DESCENDING) {
            Collections.sort(Constants.IMAGE_LIST, new Comparator<CustomMedia>() {
                @Override
                public int compare(final CustomMedia object1, final CustomMedia object2) {
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Long.compare(object2.getMediaTakenMilli(), object1.getMediaTakenMilli()) :
                            Long.valueOf(object2.getMediaTakenMilli()).compareTo(Long.valueOf(object1.getMediaTakenMilli()));
                }
            });
        }
    }

    /**
     * Any stored order other than "Ascending" sorts descending; a type matching none of "Time",
     * "Title" or "Size" leaves IMAGE_LIST as it is. Case is ignored.
     */
    public static void sortImageList(Context context) {
        if (SharedPref.getSharedPrefData(context, "sortType").equalsIgnoreCase("Time")) {
            if (SharedPref.getSharedPrefData(context, "sortOrder").equalsIgnoreCase("Ascending")) {
                AppUtils.sortByTime(AppUtils.SortOrder.ASCENDING);
            } else {
                AppUtils.sortByTime(AppUtils.SortOrder.DESCENDING);
            }
        } else if (SharedPref.getSharedPrefData(context, "sortType").equalsIgnoreCase("Title")) {
            if (SharedPref.getSharedPrefData(context, "sortOrder").equalsIgnoreCase("Ascending")) {
                AppUtils.sortByName(AppUtils.SortOrder.ASCENDING);
            } else {
                AppUtils.sortByName(AppUtils.SortOrder.DESCENDING);
            }
        } else if (SharedPref.getSharedPrefData(context, "sortType").equalsIgnoreCase("Size")) {
            if (SharedPref.getSharedPrefData(context, "sortOrder").equalsIgnoreCase("Ascending")) {
                AppUtils.sortBySize(AppUtils.SortOrder.ASCENDING);
            } else {
                AppUtils.sortBySize(AppUtils.SortOrder.DESCENDING);
            }
        }
    }

    /**
     * The sort dialog, pre-checked from the stored "sortType" and "sortOrder". Confirm stores the
     * checked labels, then runs onSorted to re-sort what the screen shows.
     */
    public static void openSortDialog(final Activity activity, final Runnable onSorted) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_sort_image);
        dialog.show();
        final RadioGroup rgSortType = (RadioGroup) dialog.findViewById(R.id.rgSortType);
        final RadioGroup rgSortOrder = (RadioGroup) dialog.findViewById(R.id.rgSortOrder);
        String type = SharedPref.getSharedPrefData(activity, "sortType");
        String order = SharedPref.getSharedPrefData(activity, "sortOrder");

        // Only a stored value matching a label pre-checks a button; otherwise that group starts
        // with nothing checked.
        if (type.equalsIgnoreCase("Title")) {
            rgSortType.check(R.id.rbTitle);
        } else if (type.equalsIgnoreCase("Time")) {
            rgSortType.check(R.id.rbTime);
        } else if (type.equalsIgnoreCase("Size")) {
            rgSortType.check(R.id.rbSize);
        }
        if (order.equalsIgnoreCase("Ascending"))
            rgSortOrder.check(R.id.rbAscending);
        else if (order.equalsIgnoreCase("Descending"))
            rgSortOrder.check(R.id.rbDescending);


        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogDismiss.dismissWithCheck(dialog);
            }
        });


        dialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton rbType = (RadioButton) rgSortType.findViewById(rgSortType.getCheckedRadioButtonId());
                RadioButton rbOrder = (RadioButton) rgSortOrder.findViewById(rgSortOrder.getCheckedRadioButtonId());
                // The button labels themselves are stored, so they must read "Title", "Time" or
                // "Size" and "Ascending" or "Descending", in any case, for sortImageList and this
                // pre-check to recognise them.
                SharedPref.setSharedPrefData(activity, "sortType", String.valueOf(rbType.getText()));
                SharedPref.setSharedPrefData(activity, "sortOrder", String.valueOf(rbOrder.getText()));
                Log.i("SortList", rbType.getText() + " - " + rbOrder.getText());
                DialogDismiss.dismissWithCheck(dialog);

                onSorted.run();
            }
        });
    }
}
