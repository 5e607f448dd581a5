/*
 * Drives the private vault end to end under Robolectric. Pictures are hidden through the public
 * viewer, the Private tab is opened with its PIN, and the vault grid, its selection mode, the
 * private viewer and its slide show are exercised. Each test starts from two pictures in one
 * folder, x older than y, and a main activity that is already set up. The checks read the files on
 * disk, DBHelper's private rows and the shared static lists in Constants, which the activities
 * refill as they load, so a check must come after the step that refreshes the list it reads.
 */
package darkshadow.photo.gallery.hd.album;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import darkshadow.photo.gallery.hd.album.activity.EditorActivity;
import darkshadow.photo.gallery.hd.album.activity.MainActivity;
import darkshadow.photo.gallery.hd.album.activity.ShowImageActivity;
import darkshadow.photo.gallery.hd.album.activity.ShowPrivateImageActivity;
import darkshadow.photo.gallery.hd.album.activity.SlideShowPrivateActivity;
import darkshadow.photo.gallery.hd.album.model.CustomMedia;
import darkshadow.photo.gallery.hd.album.model.CustomMediaPrivate;
import darkshadow.photo.gallery.hd.album.utils.AppUtils;
import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrivateTest extends GalleryTest {
    /**
     * x is dated before y, so y is the newest picture and the first one hide() takes.
     */
    private File x, y;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        x = media("Trips", "x.jpg", "2025-03-01");
        y = media("Trips", "y.jpg", "2025-03-02");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Hides the newest count pictures through the viewer's Private action, newest first.
     */
    private void hide(int count) {
        for (int i = 0; i < count; i++) {
            // Each pass refetches because the previous pass took one picture out of the public
            // media, so index 0 is always the newest picture still public. With x and y, hide(2)
            // hides y first and then x.
            AppUtils.fetchAllData(app);
            // The viewer reads IMAGE_LIST at the position it is given, so this fresh copy of the
            // fetched media is what makes position 0 mean that newest picture.
            Constants.IMAGE_LIST = new ArrayList<>(Constants.CUSTOM_MEDIA_ARRAY_LIST);
            Intent intent = new Intent(app, ShowImageActivity.class).putExtra(Constants.INT_position, 0);
            ActivityController<ShowImageActivity> viewer = Robolectric.buildActivity(ShowImageActivity.class, intent).setup();
            click(viewer.get(), R.id.llPrivate);
            // Tearing the viewer down lets the next pass start a new one over the refreshed list.
            viewer.pause().stop().destroy();
        }
    }

    private GridView unlock() {
        // Tapping Timeline before Private makes each call enter the tab anew, so the PIN pad shows
        // and the vault is loaded again; tests that call this twice in a row rely on that reload.
        click(main, R.id.tabTimeline);
        click(main, R.id.tabPrivate);
        PinTest.type(main.getWindow().getDecorView(), "1234");
        return (GridView) main.findViewById(R.id.gvPrivate);
    }

    @Test
    public void pinGuardsTheVault() {
        click(main, R.id.tabPrivate);
        // On a first visit the PIN pad shows; the right PIN hides it and, with nothing hidden yet,
        // the empty-vault view appears.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlPin).getVisibility());
        PinTest.type(main.getWindow().getDecorView(), "1234");
        assertEquals(View.GONE, main.findViewById(R.id.rlPin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlNoMedia).getVisibility());

        hide(2);
        // Hiding moves the pictures out of their folder, so neither original path exists.
        assertFalse(x.exists() || y.exists());
        click(main, R.id.tabTimeline);
        click(main, R.id.tabPrivate);
        // A wrong entry keeps the pad up, and the Forget password link is reached from there.
        PinTest.type(main.getWindow().getDecorView(), "111122223333");
        click(main, R.id.txtForgetPass);
        assertEquals("First pet?", ((TextView) main.findViewById(R.id.edtQue)).getText().toString());
        EditText answer = (EditText) main.findViewById(R.id.edtPass);
        answer.setText("Tom");
        click(main, R.id.btnDone);
        // A wrong answer only clears the field; the right one reveals the PIN.
        assertEquals("", answer.getText().toString());
        answer.setText("Rex");
        click(main, R.id.btnDone);
        assertEquals("Your password is :- 1234", ((TextView) main.findViewById(R.id.txtPass)).getText().toString());

        click(main, R.id.btnBack);
        PinTest.type(main.getWindow().getDecorView(), "1234");
        GridView vault = (GridView) main.findViewById(R.id.gvPrivate);
        assertEquals(2, vault.getCount());
        assertEquals(View.GONE, main.findViewById(R.id.rlNoMedia).getVisibility());
        // The vault lists x first here; its row keeps the original path, while the hidden copy
        // lives at the new path.
        assertEquals(x.getAbsolutePath(), Constants.PRIVATE_IMAGE_LIST.get(0).getMediaPath());
        assertTrue(new File(Constants.PRIVATE_IMAGE_LIST.get(0).getMediaNewPath()).exists());
    }

    @Test
    public void selectionMakesPublicOrDeletes() {
        hide(2);
        GridView vault = unlock();
        File hiddenX = new File(Constants.PRIVATE_IMAGE_LIST.get(0).getMediaNewPath());
        // Checking an item starts the grid's selection mode, whose menu items actionItem taps.
        vault.setItemChecked(0, true);
        actionItem(vault, R.id.menu_public);
        assertEquals("Remove from private", ShadowToast.getTextOfLatestToast());
        // Making x public moves it back to its own path and removes the hidden copy, which leaves
        // only y's row.
        assertTrue(x.exists());
        assertFalse(hiddenX.exists());
        DBHelper db = new DBHelper(app);
        assertEquals(1, db.getPrivateData().size());
        click(main, R.id.tabImages);
        // With y still hidden, x is the newest public picture, so it heads the Images list.
        assertEquals(x.getAbsolutePath(), Constants.IMAGE_LIST.get(0).getMediaPath());

        vault = unlock();
        // After the reload only y is left in the vault, so it is at index 0.
        File hiddenY = new File(Constants.PRIVATE_IMAGE_LIST.get(0).getMediaNewPath());
        vault.setItemChecked(0, true);
        actionItem(vault, R.id.menu_delete);
        // The prompt names the number of checked items, which is one here.
        assertEquals("Are you sure to delete 1 files?", textIn(dialog(), R.id.txtWarning));
        clickIn(dialog(), R.id.txtDialogConfirm);
        assertEquals("Delete successful", ShadowToast.getTextOfLatestToast());
        // Deleting from the vault removes the hidden copy; y's original path has been gone since
        // it was hidden.
        assertFalse(hiddenY.exists() || y.exists());
        // With no rows left, getPrivateData answers null rather than an empty list.
        assertNull(db.getPrivateData());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlNoMedia).getVisibility());
        db.close();
    }

    @Test
    public void eachHiddenPathHasOneRow() throws Exception {
        // Hides y, the newest picture; its row is kept for comparison later.
        hide(1);
        DBHelper db = new DBHelper(app);
        CustomMediaPrivate hiddenY = db.getPrivateData().get(0);
        // A new y.jpg where the hidden one was cannot be hidden as well: it stays public, and no
        // stray copy is left.
        media("Trips", "y.jpg", "2025-03-05");
        // The new y.jpg is now the newest public picture, so this pass tries to hide a file at the
        // same path as the one already hidden.
        hide(1);
        assertTrue(y.exists());
        assertEquals(3, y.getParentFile().list().length);
        // Still one item, so the refused hide added no row.
        assertEquals(1, unlock().getCount());

        // A row whose hidden copy is gone leaves alone, not with another row of its media id.
        db.addToPrivate(new CustomMedia(hiddenY.getMediaId(), 1, 0, "", hiddenY.getMediaBucketId(), "Trips",
                new File(y.getParentFile(), "old.jpg").getAbsolutePath()), new File(y.getParentFile(), "gone").getAbsolutePath());
        // Two loads in a row both show one item, so the row without a copy is skipped each time
        // instead of being shown or replacing y's row.
        assertEquals(1, unlock().getCount());
        assertEquals(1, unlock().getCount());
        assertEquals(hiddenY.getMediaNewPath(), Constants.PRIVATE_IMAGE_LIST.get(0).getMediaNewPath());
        db.close();
    }

    @Test
    public void privateViewerAndSlideShow() throws Exception {
        // z is the newest, so hide(3) hides z, then y, then x; the vault then lists x, y and z at
        // indices 0 to 2.
        File z = media("Trips", "z.jpg", "2025-03-03");
        hide(3);
        GridView vault = unlock();
        // Position 1 is y. The click starts the private viewer, and its intent is taken here to
        // build that viewer.
        vault.performItemClick(null, 1, 1);
        Intent open = nextStarted();
        ShowPrivateImageActivity viewer = Robolectric.buildActivity(ShowPrivateImageActivity.class, open).setup().get();
        idle();
        TextView title = (TextView) viewer.findViewById(R.id.txtToolbarTitle);
        assertEquals("y.jpg", title.getText().toString());
        // The name is shown in the custom title view, and the toolbar's own title is left empty.
        assertTrue(TextUtils.isEmpty(((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle()));
        CustomMediaPrivate hiddenY = Constants.PRIVATE_IMAGE_LIST.get(1);

        click(viewer, R.id.llEdit);
        Intent edit = nextStarted();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        // Editing a hidden picture passes the path of the hidden copy, not the original path.
        assertEquals(hiddenY.getMediaNewPath(), edit.getStringExtra(Constants.INT_imgPath));

        click(viewer, R.id.llMore);
        click(popup().findViewById(R.id.popupDetail));
        assertEquals("y.jpg", textIn(dialog(), R.id.txtTitle));
        assertEquals(hiddenY.getMediaNewPath(), textIn(dialog(), R.id.txtPath));
        assertEquals(AppUtils.getFileSize(new File(hiddenY.getMediaNewPath()).length()), textIn(dialog(), R.id.txtSize));

        click(viewer, R.id.llMore);
        click(popup().findViewById(R.id.popupSetAs));
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        click(viewer, R.id.llMore);
        click(popup().findViewById(R.id.popupRename));
        EditText name = (EditText) dialog().findViewById(R.id.txtRename);
        // An empty name is refused with an error on the field, and the dialog stays open for the
        // next try.
        name.setText("");
        clickIn(dialog(), R.id.txtDialogConfirm);
        assertEquals("Image name can not be empty!", String.valueOf(name.getError()));
        name.setText("holiday");
        clickIn(dialog(), R.id.txtDialogConfirm);
        assertEquals("holiday.jpg", title.getText().toString());
        DBHelper db = new DBHelper(app);
        // Renaming keeps the extension and changes the row's original path within the shared
        // folder, so making the picture public later restores it under the new name.
        assertEquals(new File(x.getParentFile(), "holiday.jpg").getAbsolutePath(), db.getPrivateData().get(1).getMediaPath());

        click(viewer, R.id.llMore);
        click(popup().findViewById(R.id.popupSlide));
        Intent slide = nextStarted();
        assertEquals(SlideShowPrivateActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals(1, slide.getIntExtra(Constants.INT_position, -1));
        SlideShowPrivateActivity slideShow = Robolectric.buildActivity(SlideShowPrivateActivity.class, slide).setup().get();
        ImageView image = (ImageView) slideShow.findViewById(R.id.imgSlide);
        assertEquals(hiddenY.getMediaNewPath(), image.getContentDescription());
        // Each slide lasts two seconds. One tick shows index 2, the last item, and the next tick
        // runs past the end and finishes the show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Constants.PRIVATE_IMAGE_LIST.get(2).getMediaNewPath(), image.getContentDescription());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(slideShow.isFinishing());

        // After a removal the next item takes its place and the title follows it.
        click(viewer, R.id.llPublic);
        assertEquals("Remove from private", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(x.getParentFile(), "holiday.jpg").exists());
        // Making y public restores it as holiday.jpg and leaves the rows of x and z.
        assertEquals(2, db.getPrivateData().size());
        // z has moved from index 2 to index 1.
        assertEquals(z.getName(), title.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(0);
        idle();
        // This path is taken before the delete, because afterwards the list no longer holds x.
        File hiddenX = new File(Constants.PRIVATE_IMAGE_LIST.get(0).getMediaNewPath());
        click(viewer, R.id.llDelete);
        assertEquals("Are you sure to delete this file?", textIn(dialog(), R.id.txtWarning));
        clickIn(dialog(), R.id.txtDialogConfirm);
        assertEquals("Delete successful", ShadowToast.getTextOfLatestToast());
        assertFalse(hiddenX.exists());
        assertEquals(z.getName(), title.getText().toString());
        click(viewer, R.id.llDelete);
        clickIn(dialog(), R.id.txtDialogConfirm);
        // Deleting the last vault item closes the viewer.
        assertTrue(viewer.isFinishing());
        db.close();
    }
}
