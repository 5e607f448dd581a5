package devicestub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device's media store and media scanner (authority "media"), which Robolectric
 * does not have. An in-memory table of the columns the app reads is kept in step with the image
 * and video files under external storage whenever it is asked, as a device's scanner would: rows
 * of files that are gone are dropped, new files are added with the next id, and a file keeps its
 * id while its row's path is updated. Registered by the start and by tests, never by the manifest.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "files";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, media_type INTEGER, datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
        return true;
    }

    /**
     * 1 for an image, 3 for a video, 0 for any other file.
     */
    private static int mediaType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.indexOf('.') < 0) {
            return 0;
        }
        String extension = name.substring(name.lastIndexOf('.') + 1);
        if (extension.matches("jpe?g|png|gif|webp|bmp")) {
            return 1;
        }
        return extension.matches("mp4|3gp|mkv|webm|mov") ? 3 : 0;
    }

    /**
     * The columns that follow from a file's path, as the scanner fills them.
     */
    private static ContentValues describe(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("media_type", mediaType(file));
        values.put("bucket_id", String.valueOf(file.getParent().toLowerCase(Locale.ROOT).hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        return values;
    }

    private void scan() {
        Map<String, String> rows = new HashMap<>();
        Cursor cursor = db.query(TABLE, new String[]{"_id", "_data"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            rows.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        Set<String> known = new HashSet<>();
        for (Map.Entry<String, String> row : rows.entrySet()) {
            File file = new File(row.getValue());
            if (file.isFile()) {
                known.add(file.getAbsolutePath());
            } else {
                db.delete(TABLE, "_id=?", new String[]{row.getKey()});
            }
        }
        scanFolder(Environment.getExternalStorageDirectory(), known);
    }

    private void scanFolder(File folder, Set<String> known) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanFolder(file, known);
            } else if (mediaType(file) != 0 && !known.contains(file.getAbsolutePath())) {
                ContentValues values = describe(file);
                // Here datetaken is the file's last-modified time, while the device scanner takes
                // the capture time from EXIF where it is present.
                values.put("datetaken", file.lastModified());
                db.insert(TABLE, null, values);
            }
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        // The uri is ignored, so every collection reads this one table, unlike MediaStore, which
        // splits images, video and files by uri.
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(TABLE, null, values)));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values.containsKey("_data")) {
            // A row moved to another path takes that path's name, type and folder.
            ContentValues moved = describe(new File(values.getAsString("_data")));
            moved.putAll(values);
            values = moved;
        }
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the real media provider answers a MIME type.
        return null;
    }
}
