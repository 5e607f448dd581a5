/*
 * Public static fields that screens read, replace and change in place with no synchronization,
 * next to the keys for intent extras and SharedPref entries and two small helpers.
 */
package darkshadow.photo.gallery.hd.album.utils;

import android.app.ProgressDialog;

import com.facebook.ads.AdSettings;

import darkshadow.photo.gallery.hd.album.model.Album;
import darkshadow.photo.gallery.hd.album.model.CustomMedia;
import darkshadow.photo.gallery.hd.album.model.CustomMediaPrivate;
import darkshadow.photo.gallery.hd.album.model.Section;

import java.util.ArrayList;

/**
 * Static state shared by every screen: the loaded media, the list the current screen shows, the
 * albums, the hidden media and the timeline months, plus intent and preference keys.
 */
public class Constants {
    public static ArrayList<CustomMedia> CUSTOM_MEDIA_ARRAY_LIST = new ArrayList<>();
    public static ArrayList<CustomMedia> IMAGE_LIST = new ArrayList<>();
    public static ArrayList<Album> ALBUM_LIST_NEW = new ArrayList<>();
    public static ArrayList<CustomMediaPrivate> PRIVATE_IMAGE_LIST = new ArrayList<>();
    public static ArrayList<Section> SECTION_LIST = new ArrayList<>();

    /**
     * Flags passed between screens about favorites; nothing here resets them, and the test base
     * class resets both before each test.
     */
    public static boolean flagForFavorite = false;
    public static boolean flagFavoriteChange = false;

    /**
     * Intent extra keys; the slide show, for one, receives its start index under INT_position.
     */
    public static final String INT_position = "position";
    public static final String INT_albumPosition = "albumPosition";
    public static final String INT_albumName = "albumName";
    public static final String INT_bucketId = "bucketId";
    public static final String INT_imgPath = "imgPath";

    public static final String PRFS_NAME = "gallery_pref";
    // An ad gate loads while the stored value equals its key; a shown ad stores ads11, ads12, ads13.
    public static final String PRFS_ADS1 = "ads1";
    public static final String PRFS_ADS2 = "ads2";
    public static final String PRFS_ADS3 = "ads3";

    public static final String DATABASE_PATH = "";

    /**
     * Puts the com.facebook.ads SDK into test mode.
     */
    public static void setFacebookTest() {
        AdSettings.setTestMode(true);
    }

    /**
     * A ProgressDialog is a Dialog, so this delegates to the null- and isShowing-checked dismiss.
     */
    public static void dismissWithCheck(ProgressDialog dialog) {
        DialogDismiss.dismissWithCheck(dialog);
    }
}
