/*
 * Drives the main screen's Images and Videos tabs under Robolectric. Before each test, two images
 * are created in Trips and a video in Home, then the activity is built and its pending work is
 * run. Each test then checks grid contents and the shared static media list. It also runs bulk
 * actions through the action mode and the More popup, and checks their effects on files, the
 * database and toasts.
 */
package darkshadow.photo.gallery.hd.album;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import darkshadow.photo.gallery.hd.album.activity.MainActivity;
import darkshadow.photo.gallery.hd.album.activity.ShowImageActivity;
import darkshadow.photo.gallery.hd.album.utils.AppUtils;
import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ImagesVideosTest extends GalleryTest {
    /**
     * a and b are images in Trips, with b the newer one; c is a video in Home. Tests compare their
     * absolute paths with list entries and check whether the files still exist on disk.
     */
    private File a, b, c;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        a = media("Trips", "a.jpg", "2025-03-10");
        b = media("Trips", "b.jpg", "2025-03-20");
        c = media("Home", "c.mp4", "2025-02-01");
        // The activity is built only after the files exist, so its first load sees all three;
        // idle() then lets queued loading finish before any grid is read.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Opens the More popup and clicks the given item in it; callers check a grid item first so the
     * chosen action has a selection to act on.
     */
    private void more(int popupItem) {
        click(main, R.id.llMore);
        click(popup().findViewById(popupItem));
    }

    @Test
    public void imagesAndVideosTabsListTheirMedia() {
        click(main, R.id.tabImages);
        GridView images = (GridView) main.findViewById(R.id.gvImage);
        // Only the two images show, not the video. The default order is time descending, so b, the
        // newer one, comes before a.
        assertEquals(2, images.getCount());
        assertEquals(3, images.getNumColumns());
        assertEquals(b.getAbsolutePath(), Constants.IMAGE_LIST.get(0).getMediaPath());
        assertEquals(a.getAbsolutePath(), Constants.IMAGE_LIST.get(1).getMediaPath());
        // Clicking position 1 (a.jpg) must open the viewer with that same index into the shared
        // list checked above.
        images.performItemClick(null, 1, 1);
        Intent viewer = nextStarted();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra(Constants.INT_position, -1));

        // Switching tabs refills the same static list with videos, so index 0 now holds c.
        click(main, R.id.tabVideos);
        GridView videos = (GridView) main.findViewById(R.id.gvVideo);
        assertEquals(1, videos.getCount());
        assertEquals(c.getAbsolutePath(), Constants.IMAGE_LIST.get(0).getMediaPath());
        assertEquals(View.VISIBLE, videos.getChildAt(0).findViewById(R.id.imgVideo).getVisibility());
        // The ad stand-in never fills, so the ad strip stays empty.
        assertEquals(0, ((android.view.ViewGroup) main.findViewById(R.id.hscrollContainer)).getChildCount());
    }

    @Test
    public void copyMoveToAlbumsAndShare() {
        click(main, R.id.tabImages);
        GridView images = (GridView) main.findViewById(R.id.gvImage);
        // Checking one item starts the multi-choice action mode, whose title reads checked over
        // total: 1 of 2.
        images.setItemChecked(0, true);
        assertEquals("1 / 2", actionMode(images).getTitle().toString());
        more(R.id.popupCopyTo);
        assertEquals("Copy To", textIn(dialog(), R.id.txtTitleBottomSheet));
        ListView folders = (ListView) dialog().findViewById(R.id.listViewFolder);
        // Home is row 0 and Trips row 1, each with its item count in brackets; Trips counts both
        // images.
        assertEquals("Home", rowText(folders, 0, R.id.txtAlbum));
        assertEquals("(1)", rowText(folders, 0, R.id.txtCount));
        assertEquals("Trips", rowText(folders, 1, R.id.txtAlbum));
        assertEquals("(2)", rowText(folders, 1, R.id.txtCount));
        // Choosing Home copies b.jpg there and leaves the source, so Trips still has b.
        folders.performItemClick(null, 0, 0);
        idle();
        assertEquals("Copy successful", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(c.getParentFile(), "b.jpg").exists());
        assertTrue(b.exists());

        // Moving b.jpg to Trips, where it already is, leaves it as it was.
        long size = b.length();
        images.setItemChecked(0, true);
        // Row 1 of the picker is Trips, b's own folder; unchanged existence and length show the
        // file was neither deleted nor overwritten.
        more(R.id.popupMoveTo);
        ((ListView) dialog().findViewById(R.id.listViewFolder)).performItemClick(null, 1, 1);
        idle();
        assertTrue(b.exists());
        assertEquals(size, b.length());

        images.setItemChecked(0, true);
        more(R.id.popupMoveTo);
        assertEquals("Move To", textIn(dialog(), R.id.txtTitleBottomSheet));
        // Create New opens a name field; confirming while it is empty sets an error on the field
        // and creates nothing.
        clickIn(dialog(), R.id.txtDialogCreateNew);
        EditText name = (EditText) dialog().findViewById(R.id.txtNewAlbum);
        clickIn(dialog(), R.id.txtDialogConfirm);
        assertEquals("Album name can not be empty!", String.valueOf(name.getError()));
        name.setText("Party");
        clickIn(dialog(), R.id.txtDialogConfirm);
        assertEquals("Move successful", ShadowToast.getTextOfLatestToast());
        // The new album is made under the gallery directory and b moves there, so it leaves Trips
        // and the grid drops to one image.
        assertTrue(new File(AppUtils.createGalleryDirectory(), "Party/b.jpg").exists());
        assertFalse(b.exists());
        assertEquals(1, images.getCount());

        images.setItemChecked(0, true);
        more(R.id.popupShare);
        // Even a single item is shared as ACTION_SEND_MULTIPLE, with content URIs from the app's
        // file provider; the only image left is a.jpg.
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("darkshadow.photo.gallery.hd.album.provider", uris.get(0).getAuthority());
        assertTrue(uris.get(0).getPath().endsWith("/a.jpg"));
    }

    @Test
    public void bulkFavoritePrivateMoveAndDelete() throws Exception {
        // d is older than c, so under newest-first order c stays at index 0 and is the item the
        // favorite and private actions hit.
        File d = media("Home", "d.mp4", "2025-01-01");
        DBHelper db = new DBHelper(app);
        click(main, R.id.tabVideos);
        GridView videos = (GridView) main.findViewById(R.id.gvVideo);
        // The id is read before any action because c leaves the list once it is made private.
        int videoId = Constants.IMAGE_LIST.get(0).getMediaId();
        videos.setItemChecked(0, true);
        click(main, R.id.llFavorite);
        assertTrue(db.getFavoriteData(videoId));
        videos.setItemChecked(0, true);
        // Making c private removes the file, drops its favorite row and records its old path in
        // the private table; the grid falls from two videos to one.
        click(main, R.id.llPrivate);
        assertFalse(c.exists());
        assertFalse(db.getFavoriteData(videoId));
        assertEquals(c.getAbsolutePath(), db.getPrivateData().get(0).getMediaPath());
        assertEquals(1, videos.getCount());

        // A video moved to Trips leaves the grid.
        videos.setItemChecked(0, true);
        // Row 1 of the folder picker is Trips, so d is moved beside a.
        more(R.id.popupMoveTo);
        ((ListView) dialog().findViewById(R.id.listViewFolder)).performItemClick(null, 1, 1);
        idle();
        assertTrue(new File(a.getParentFile(), d.getName()).exists());
        assertEquals(0, videos.getCount());

        click(main, R.id.tabImages);
        GridView images = (GridView) main.findViewById(R.id.gvImage);
        // Index 1 is a.jpg under newest-first order; the confirm dialog reports how many files are
        // checked.
        images.setItemChecked(1, true);
        click(main, R.id.llDelete);
        assertEquals("Are you sure to delete 1 files?", textIn(dialog(), R.id.txtWarning));
        clickIn(dialog(), R.id.txtDialogConfirm);
        assertEquals("Delete successful", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists());
        assertEquals(1, images.getCount());
        db.close();
    }
}
