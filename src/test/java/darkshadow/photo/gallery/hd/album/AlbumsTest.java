/*
 * Drives the albums tab and the album screen on files written to external storage. setUp writes
 * Trips (two JPEGs) and Home (one MP4), starts MainActivity and opens the albums tab. Tests then
 * tap cards, their more popup and dialogs, or build AlbumItemActivity from the intent that a card
 * tap records. Results are checked on disk, in the private-media database, in toasts, and in the
 * Constants lists both screens share. Album changes reach the main grid when the album screen goes
 * back, some only after the tab is left and re-entered.
 */
package darkshadow.photo.gallery.hd.album;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import darkshadow.photo.gallery.hd.album.activity.AlbumItemActivity;
import darkshadow.photo.gallery.hd.album.activity.MainActivity;
import darkshadow.photo.gallery.hd.album.activity.SettingActivity;
import darkshadow.photo.gallery.hd.album.activity.SlideShowActivity;
import darkshadow.photo.gallery.hd.album.utils.AppUtils;
import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlbumsTest extends GalleryTest {
    /**
     * The dates set the order: b is newest, then a, then c, so a time-descending album screen
     * lists b before a.
     */
    private File a, b, c;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        a = media("Trips", "a.jpg", "2025-03-10");
        b = media("Trips", "b.jpg", "2025-03-20");
        c = media("Home", "c.mp4", "2025-02-01");
        // setup brings the activity to resumed; idle then delivers the loading results posted to
        // the main looper before the tab is chosen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        click(main, R.id.tabAlbums);
    }

    private GridView albums() {
        return (GridView) main.findViewById(R.id.gvAlbum);
    }

    /**
     * Opens the "more" popup of an album card and taps its item.
     */
    private void more(int album, String item) {
        // getChildAt counts laid-out children, which equal adapter positions only while the grid
        // is not scrolled; the item is matched by its label, and a missing one fails the test.
        click(albums().getChildAt(album).findViewById(R.id.imgMore));
        ViewGroup popup = (ViewGroup) popup();
        for (int i = 0; i < popup.getChildCount(); i++) {
            if (((TextView) popup.getChildAt(i)).getText().toString().equals(item)) {
                click(popup.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no popup item " + item);
    }

    private AlbumItemActivity openAlbum(int album) {
        // performItemClick only records the started intent; the activity is built from that intent
        // by hand, and idle lets its loading finish.
        albums().performItemClick(null, album, album);
        Intent intent = nextStarted();
        AlbumItemActivity activity = Robolectric.buildActivity(AlbumItemActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void albumsByNameThenFavoriteFirst() {
        // Cards sort by name, so Home comes before Trips; Home's only item is the MP4, so its card
        // shows the video mark.
        assertEquals(2, albums().getCount());
        assertEquals("Home", rowText(albums(), 0, R.id.txtAlbum));
        assertEquals("(1)", rowText(albums(), 0, R.id.txtCount));
        assertEquals(View.VISIBLE, albums().getChildAt(0).findViewById(R.id.imgVideo).getVisibility());
        assertEquals("Trips", rowText(albums(), 1, R.id.txtAlbum));
        assertEquals("(2)", rowText(albums(), 1, R.id.txtCount));

        AlbumItemActivity trips = openAlbum(1);
        GridView grid = (GridView) trips.findViewById(R.id.gvAlbumItem);
        // Row 0 is b, the newest, and is favorited. Row 1, a, is then deleted, leaving Trips with
        // b alone, as its count (1) and cover below show.
        grid.setItemChecked(0, true);
        click(trips, R.id.llFavorite);
        grid.setItemChecked(1, true);
        click(trips, R.id.llDelete);
        clickIn(dialog(), R.id.txtDialogConfirm);
        trips.onBackPressed();
        // The first favorite puts the Favorite card first; Trips writes its own count and cover.
        assertEquals("Favorite", rowText(albums(), 0, R.id.txtAlbum));
        assertEquals("(1)", rowText(albums(), 0, R.id.txtCount));
        // ALBUM_LIST_NEW is now Favorite, Home, Trips, so index 1 has the MP4 as cover and index 2
        // has b.
        assertEquals(c.getAbsolutePath(), Constants.ALBUM_LIST_NEW.get(1).getMediaPath());
        assertEquals("(1)", rowText(albums(), 2, R.id.txtCount));
        assertEquals(b.getAbsolutePath(), Constants.ALBUM_LIST_NEW.get(2).getMediaPath());
        // rowText above reads the updated list through the adapter; getCount and the laid-out
        // first card are checked only after leaving and re-entering the tab.
        click(main, R.id.tabImages);
        click(main, R.id.tabAlbums);
        assertEquals(3, albums().getCount());
        assertEquals("Favorite", rowText(albums(), 0, R.id.txtAlbum));
        assertEquals(View.GONE, albums().getChildAt(0).findViewById(R.id.imgMore).getVisibility());
    }

    @Test
    public void moreMenuDetailPrivateAndDelete() {
        // Card 1 is Trips; its popup lists four items in this order, and index 2 is Detail.
        click(albums().getChildAt(1).findViewById(R.id.imgMore));
        ViewGroup popup = (ViewGroup) popup();
        String[] items = {"Add to private", "Delete", "Detail", "Rename"};
        assertEquals(items.length, popup.getChildCount());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], ((TextView) popup.getChildAt(i)).getText().toString());
        }
        click(popup.getChildAt(2));
        Dialog detail = dialog();
        assertEquals("Trips", textIn(detail, R.id.txtTitle));
        // The size must equal the app's own formatting of the two JPEG sizes added together.
        assertEquals(AppUtils.getFileSize(a.length() + b.length()), textIn(detail, R.id.txtSize));
        assertEquals("2", textIn(detail, R.id.txtCount));
        assertEquals(a.getParent(), textIn(detail, R.id.txtPath));

        // Once Home is hidden only Trips is left, now at index 0; hiding moves c away, adds one
        // database row and removes the card.
        more(0, "Add to private");
        assertEquals("Added to private", ShadowToast.getTextOfLatestToast());
        assertFalse(c.exists());
        assertEquals(1, new DBHelper(app).getPrivateData().size());
        assertEquals(1, albums().getCount());

        more(0, "Delete");
        assertEquals("Are you sure to delete 2 files?", textIn(dialog(), R.id.txtWarning));
        clickIn(dialog(), R.id.txtDialogConfirm);
        assertEquals("Delete successful", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists() || b.exists());
        assertEquals(0, albums().getCount());
    }

    @Test
    public void renameAlbumFolder() throws Exception {
        // The dialog starts with the current name. An empty name sets an error on the field and
        // keeps the dialog open; an existing album's name shows a toast and moves nothing.
        more(1, "Rename");
        Dialog rename = dialog();
        EditText name = (EditText) rename.findViewById(R.id.txtRename);
        assertEquals("Trips", name.getText().toString());
        name.setText("");
        clickIn(rename, R.id.txtDialogConfirm);
        assertEquals("Album name can not be empty!", String.valueOf(name.getError()));
        name.setText("Home");
        clickIn(rename, R.id.txtDialogConfirm);
        assertEquals("Try different name", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());

        name.setText("Holiday");
        clickIn(rename, R.id.txtDialogConfirm);
        // The folder is renamed to a sibling named Holiday under Pictures, carrying a.jpg with it.
        File moved = new File(new File(a.getParentFile().getParentFile(), "Holiday"), "a.jpg");
        assertTrue(moved.exists());
        assertFalse(a.getParentFile().exists());
        assertFalse(rename.isShowing());
        // FBRenameThread hands the new paths to the media scanner.
        for (int wait = 0; wait < 50 && !ShadowMediaScannerConnection.getSavedPaths().contains(moved.getAbsolutePath()); wait++) {
            // At most 50 rounds of 100 ms, about five seconds, because the scan reaches the
            // scanner shadow from a background thread at an unknown moment.
            Thread.sleep(100);
        }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(moved.getAbsolutePath()));
        Cursor store = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                "bucket_display_name=?", new String[]{"Holiday"}, null);
        assertEquals(2, store.getCount());
        store.close();

        click(main, R.id.tabImages);
        click(main, R.id.tabAlbums);
        // Holiday sorts before Home ('l' before 'm'), so the renamed album becomes card 0.
        assertEquals("Holiday", rowText(albums(), 0, R.id.txtAlbum));
    }

    @Test
    public void albumScreenSortsAndOpensSettingsAndSlideShow() {
        AlbumItemActivity trips = openAlbum(1);
        assertEquals("Trips", ((TextView) trips.findViewById(R.id.txtToolbarTitle)).getText().toString());
        assertTrue(TextUtils.isEmpty(((Toolbar) trips.findViewById(R.id.toolbar)).getTitle()));
        GridView grid = (GridView) trips.findViewById(R.id.gvAlbumItem);
        // Three columns come from gridColumn set to 3 in the base setup; time descending puts b
        // first.
        assertEquals(3, grid.getNumColumns());
        assertEquals(2, grid.getCount());
        assertEquals(b.getAbsolutePath(), Constants.IMAGE_LIST.get(0).getMediaPath());

        shadowOf(trips).clickMenuItem(R.id.menu_sort);
        ((RadioGroup) dialog().findViewById(R.id.rgSortType)).check(R.id.rbTitle);
        ((RadioGroup) dialog().findViewById(R.id.rgSortOrder)).check(R.id.rbAscending);
        clickIn(dialog(), R.id.txtDialogConfirm);
        // Title ascending reorders the shared IMAGE_LIST, so a.jpg now comes first.
        assertEquals(a.getAbsolutePath(), Constants.IMAGE_LIST.get(0).getMediaPath());

        shadowOf(trips).clickMenuItem(R.id.menu_setting);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(trips).clickMenuItem(R.id.menu_slide_show);
        Intent slideShow = nextStarted();
        assertEquals(SlideShowActivity.class.getName(), slideShow.getComponent().getClassName());
        assertEquals(0, slideShow.getIntExtra(Constants.INT_position, -1));

        // Row 0 is now a; after favoriting it, card 0 is the Favorite album, which shows one item
        // and offers only unfavorite.
        grid.setItemChecked(0, true);
        click(trips, R.id.llFavorite);
        trips.onBackPressed();
        click(main, R.id.tabImages);
        click(main, R.id.tabAlbums);
        AlbumItemActivity favorites = openAlbum(0);
        assertEquals("Favorite", ((TextView) favorites.findViewById(R.id.txtToolbarTitle)).getText().toString());
        assertEquals(1, ((GridView) favorites.findViewById(R.id.gvAlbumItem)).getCount());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.llUnFavorite).getVisibility());
        assertEquals(View.GONE, favorites.findViewById(R.id.llFavorite).getVisibility());
    }

    @Test
    public void albumScreenBulkActionsWriteBackTheAlbum() {
        AlbumItemActivity trips = openAlbum(1);
        GridView grid = (GridView) trips.findViewById(R.id.gvAlbumItem);
        grid.setItemChecked(0, true);
        assertEquals("1 Selected", actionMode(grid).getTitle().toString());
        assertEquals(View.VISIBLE, trips.findViewById(R.id.llOperation).getVisibility());

        // b.jpg, the newest, is copied to Home.
        click(trips, R.id.llMore);
        // Picking Home, row 0 with (1), copies b.jpg there and leaves the original in Trips.
        click(popup().findViewById(R.id.popupCopyTo));
        assertEquals("Copy To", textIn(dialog(), R.id.txtTitleBottomSheet));
        ListView folders = (ListView) dialog().findViewById(R.id.listViewFolder);
        assertEquals("Home", rowText(folders, 0, R.id.txtAlbum));
        assertEquals("(1)", rowText(folders, 0, R.id.txtCount));
        folders.performItemClick(null, 0, 0);
        idle();
        assertEquals("Copy successful", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(c.getParentFile(), "b.jpg").exists());
        assertTrue(b.exists());

        // Row 0 is checked again for sharing; one selected item gives one stream in a multi-send
        // intent.
        grid.setItemChecked(0, true);
        click(trips, R.id.llMore);
        click(popup().findViewById(R.id.popupShare));
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        grid.setItemChecked(1, true);
        click(trips, R.id.llDelete);
        assertEquals("Are you sure to delete 1 files?", textIn(dialog(), R.id.txtWarning));
        // The list that the grid reads shrinks on the UI thread, when the delete's result comes.
        List<Runnable> background = holdBackgroundWork();
        clickIn(dialog(), R.id.txtDialogConfirm);
        // Runs only the held background part: a is gone, yet IMAGE_LIST keeps two entries until
        // idle delivers the result and the grid drops to one.
        background.remove(0).run();
        assertFalse(a.exists());
        assertEquals(2, Constants.IMAGE_LIST.size());
        idle();
        assertEquals(1, grid.getCount());
        // Back to inline tasks, so the work started by going back finishes before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        trips.onBackPressed();
        // Trips stays at index 1, behind Home, now with b as cover and a count of 1.
        assertEquals(b.getAbsolutePath(), Constants.ALBUM_LIST_NEW.get(1).getMediaPath());
        assertEquals(1, Constants.ALBUM_LIST_NEW.get(1).getCount());

        // Moving the last item out empties the album, which then leaves the list.
        click(main, R.id.tabImages);
        click(main, R.id.tabAlbums);
        trips = openAlbum(1);
        grid = (GridView) trips.findViewById(R.id.gvAlbumItem);
        grid.setItemChecked(0, true);
        click(trips, R.id.llMore);
        click(popup().findViewById(R.id.popupMoveTo));
        assertEquals("Move To", textIn(dialog(), R.id.txtTitleBottomSheet));
        // Create new asks for a name; confirming moves b.jpg into Party under the app's gallery
        // directory, not under Pictures.
        clickIn(dialog(), R.id.txtDialogCreateNew);
        ((EditText) dialog().findViewById(R.id.txtNewAlbum)).setText("Party");
        clickIn(dialog(), R.id.txtDialogConfirm);
        assertEquals("Move successful", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(AppUtils.createGalleryDirectory(), "Party/b.jpg").exists());
        assertFalse(b.exists());
        assertTrue(trips.isFinishing());
        assertEquals(1, Constants.ALBUM_LIST_NEW.size());
    }

    @Test
    public void albumScreenHidesSelectedItems() {
        AlbumItemActivity trips = openAlbum(1);
        GridView grid = (GridView) trips.findViewById(R.id.gvAlbumItem);
        // Hiding both items moves both files out and writes two database rows; the album is then
        // empty, so the screen finishes.
        grid.setItemChecked(0, true);
        grid.setItemChecked(1, true);
        click(trips, R.id.llPrivate);
        assertEquals("Added to private", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists() || b.exists());
        assertEquals(2, new DBHelper(app).getPrivateData().size());
        assertTrue(trips.isFinishing());
        assertEquals(1, Constants.ALBUM_LIST_NEW.size());
    }
}
