/*
 * Keeps two SQLite tables for the gallery: favorite, one row per media id the user marked, and
 * hide, one row per media file moved to a private location, holding both its original and new
 * path. The add methods copy fields from a CustomMedia into a row; the read methods walk rows
 * newest first, rebuild model objects and delete rows whose file is no longer on disk, so reading
 * also prunes the tables. Remove and rename act on every row matching a media id.
 */
package darkshadow.photo.gallery.hd.album.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import darkshadow.photo.gallery.hd.album.model.CustomMedia;
import darkshadow.photo.gallery.hd.album.model.CustomMediaPrivate;

import java.io.File;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "gallery";
    private static final int DB_VERSION = 1;
    public static final String KEY_ID = "_id";
    public static final String MEDIA_BUCKET_ID = "bucket_id";
    public static final String MEDIA_ID = "media_id";
    public static final String MEDIA_NEW_PATH = "new_data";
    public static final String MEDIA_PARENT = "bucket_display_name";
    public static final String MEDIA_PATH = "_data";
    public static final String MEDIA_TAKEN = "datetaken";
    public static final String MEDIA_TYPE = "media_type";
    public static final String TABLE_FAVORITE = "favorite";
    public static final String TABLE_HIDE = "hide";
    /**
     * media_id is UNIQUE here, so adding the same media twice leaves the first row and the second
     * insert returns -1 instead of throwing.
     */
    private final String CREATE_TABLE_FAVORITE = ("CREATE TABLE " + TABLE_FAVORITE + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + MEDIA_ID + " INTEGER UNIQUE," + MEDIA_TYPE + " INTEGER," + MEDIA_TAKEN + " INTEGER," + MEDIA_BUCKET_ID + " TEXT," + MEDIA_PARENT + " TEXT," + MEDIA_PATH + " TEXT" + ")");
    /**
     * Uniqueness here is on the original path, compared without case, so "/a/B.jpg" and "/a/b.jpg"
     * clash; media_id may repeat across rows.
     */
    private final String CREATE_TABLE_HIDE = ("CREATE TABLE " + TABLE_HIDE + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + MEDIA_ID + " INTEGER," + MEDIA_TYPE + " INTEGER," + MEDIA_TAKEN + " INTEGER," + MEDIA_BUCKET_ID + " TEXT," + MEDIA_PARENT + " TEXT," + MEDIA_PATH + " TEXT UNIQUE COLLATE NOCASE," + MEDIA_NEW_PATH + " TEXT" + ")");

    public DBHelper(Context context) {
        // The database name is prefixed with Constants.DATABASE_PATH, so the file is opened at
        // that location rather than under the plain name "gallery".
        super(context, Constants.DATABASE_PATH + DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file does not yet exist; both tables are created together.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(this.CREATE_TABLE_HIDE);
        db.execSQL(this.CREATE_TABLE_FAVORITE);
    }

    /**
     * Nothing to migrate while DB_VERSION is 1; raising it makes SQLiteOpenHelper call this with
     * the old number before any query.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addToFavorite(CustomMedia customMedia) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, customMedia.getMediaId());
        values.put(MEDIA_TYPE, customMedia.getMediaType());
        values.put(MEDIA_TAKEN, customMedia.getMediaTakenMilli());
        values.put(MEDIA_BUCKET_ID, customMedia.getMediaBucketId());
        values.put(MEDIA_PARENT, customMedia.getMediaParent());
        values.put(MEDIA_PATH, customMedia.getMediaPath());
        db.insert(TABLE_FAVORITE, null, values);
        db.close();
    }

    /**
     * Deletes every row with this media id; the UNIQUE column keeps that to at most one row.
     */
    public void removeFromFavorite(int customMediaID) {
        getWritableDatabase().delete(TABLE_FAVORITE, "media_id=" + customMediaID, null);
    }

    /**
     * True when a favorite row with this media id exists; any query error is printed and reported
     * as false.
     */
    public boolean getFavoriteData(int data) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM favorite WHERE media_id=" + data, null);
            boolean found = cursor.moveToFirst();
            cursor.close();
            return found;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns newest favorites first, or null when the table is empty or the query throws; if
     * every row points to a missing file, those rows are deleted and an empty list comes back.
     */
    public ArrayList<CustomMedia> getFavoriteFile() {
        ArrayList<CustomMedia> customMedias = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM favorite ORDER BY _id DESC", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Entries whose file no longer exists are dropped from the table
                    if (new File(cursor.getString(cursor.getColumnIndex(MEDIA_PATH))).exists()) {
                        CustomMedia customMedia = new CustomMedia();
                        customMedia.setMediaId(cursor.getInt(cursor.getColumnIndex(MEDIA_ID)));
                        customMedia.setMediaType(cursor.getInt(cursor.getColumnIndex(MEDIA_TYPE)));
                        // Only the stored milliseconds are carried over; the display text is left
                        // blank for callers to fill.
                        customMedia.setMediaTakenTime("");
                        customMedia.setMediaTakenMilli(cursor.getLong(cursor.getColumnIndex(MEDIA_TAKEN)));
                        customMedia.setMediaBucketId(cursor.getString(cursor.getColumnIndex(MEDIA_BUCKET_ID)));
                        // The stored bucket_display_name is not used; every favorite reports
                        // "Favorite" as its parent.
                        customMedia.setMediaParent("Favorite");
                        customMedia.setMediaPath(cursor.getString(cursor.getColumnIndex(MEDIA_PATH)));
                        customMedias.add(customMedia);
                    } else {
                        // Deleting while the cursor is open is fine here because the cursor
                        // already holds its result set; the loop continues with the next row.
                        removeFromFavorite(cursor.getInt(cursor.getColumnIndex(MEDIA_ID)));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                return customMedias;
            }
            cursor.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Same walk as getFavoriteFile but over hidden media, keeping a row only when the file at its
     * new path exists; the original path is not checked. Empty table or a query error gives null.
     */
    public ArrayList<CustomMediaPrivate> getPrivateData() {
        ArrayList<CustomMediaPrivate> customMedias = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM hide ORDER BY _id DESC", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (new File(cursor.getString(cursor.getColumnIndex(MEDIA_NEW_PATH))).exists()) {
                        CustomMediaPrivate customMediaPrivate = new CustomMediaPrivate();
                        customMediaPrivate.setMediaId(cursor.getInt(cursor.getColumnIndex(MEDIA_ID)));
                        customMediaPrivate.setMediaType(cursor.getInt(cursor.getColumnIndex(MEDIA_TYPE)));
                        customMediaPrivate.setMediaTakenMilli(cursor.getLong(cursor.getColumnIndex(MEDIA_TAKEN)));
                        customMediaPrivate.setMediaTakenTime("");
                        customMediaPrivate.setMediaBucketId(cursor.getString(cursor.getColumnIndex(MEDIA_BUCKET_ID)));
                        // Unlike favorites, the real parent folder name is kept, so the hidden
                        // file can later be put back in its album.
                        customMediaPrivate.setMediaParent(cursor.getString(cursor.getColumnIndex(MEDIA_PARENT)));
                        customMediaPrivate.setMediaPath(cursor.getString(cursor.getColumnIndex(MEDIA_PATH)));
                        customMediaPrivate.setMediaNewPath(cursor.getString(cursor.getColumnIndex(MEDIA_NEW_PATH)));
                        customMedias.add(customMediaPrivate);
                    } else {
                        // Only this row goes: media_id is not unique in this table, and another row
                        // with the same id may still hold a hidden copy that exists.
                        getWritableDatabase().delete(TABLE_HIDE, KEY_ID + "=?", new String[]{cursor.getString(cursor.getColumnIndex(KEY_ID))});
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                return customMedias;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * False when the row is not written, as when the original path is already in the table; the
     * caller then keeps the file public.
     */
    public boolean addToPrivate(CustomMedia customMedia, String newPath) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, customMedia.getMediaId());
        values.put(MEDIA_TYPE, customMedia.getMediaType());
        values.put(MEDIA_TAKEN, customMedia.getMediaTakenMilli());
        values.put(MEDIA_BUCKET_ID, customMedia.getMediaBucketId());
        values.put(MEDIA_PARENT, customMedia.getMediaParent());
        values.put(MEDIA_PATH, customMedia.getMediaPath());
        values.put(MEDIA_NEW_PATH, newPath);
        // Insert reports a constraint clash by returning -1, for example an original path already
        // present in any letter case.
        long row = db.insert(TABLE_HIDE, null, values);
        db.close();
        return row != -1;
    }

    /**
     * Deletes all hide rows with this media id, which can be more than one since media_id is not
     * unique in this table.
     */
    public void removeFromPrivate(int customMediaID) {
        getWritableDatabase().delete(TABLE_HIDE, "media_id=" + customMediaID, null);
    }

    /**
     * Rewrites the original path (_data), not new_data, on every row with this media id; because
     * _data is unique ignoring case, a name already held by another row makes the update fail.
     */
    public void renamePrivateFile(int oldId, String newName) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MEDIA_PATH, newName);
        db.update(TABLE_HIDE, values, "media_id=" + oldId, null);
    }
}
