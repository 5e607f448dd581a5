/*
 * Checks the public viewer, its slide show and the editor under Robolectric. The fixture puts
 * three pictures and a video in one folder and fills IMAGE_LIST the way the timeline does, so
 * positions 0 to 3 are v.mp4, p3, p2 and p1. Each viewer is built at one of these positions and
 * reads that shared list, and removals made in the viewer shrink the list in place. Small helpers
 * build a viewer, read its title, tap Share to learn which file is sent, and find a pager's page
 * by its position.
 */
package darkshadow.photo.gallery.hd.album;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import darkshadow.photo.gallery.hd.album.activity.EditorActivity;
import darkshadow.photo.gallery.hd.album.activity.ShowImageActivity;
import darkshadow.photo.gallery.hd.album.activity.SlideShowActivity;
import darkshadow.photo.gallery.hd.album.utils.AppUtils;
import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewerTest extends GalleryTest {
    private File p1, p2, p3, video;

    @Before
    public void setUp() throws Exception {
        p1 = media("Trips", "p1.jpg", "2025-03-01");
        p2 = media("Trips", "p2.jpg", "2025-03-02");
        p3 = media("Trips", "p3.jpg", "2025-03-03");
        video = media("Trips", "v.mp4", "2025-03-04");
        // As the timeline fills it: all media, newest first (v.mp4, p3, p2, p1).
        AppUtils.fetchAllData(app);
        // The viewers below index this list, so position 0 is the video and position 3 is p1.
        Constants.IMAGE_LIST.addAll(Constants.CUSTOM_MEDIA_ARRAY_LIST);
    }

    private ShowImageActivity viewer(int position) {
        Intent intent = new Intent(app, ShowImageActivity.class).putExtra(Constants.INT_position, position);
        ShowImageActivity activity = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        // Idling lets the pager and the title settle on the given item before the test reads them.
        idle();
        return activity;
    }

    private static String title(ShowImageActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.txtToolbarTitle)).getText().toString();
    }

    /**
     * Taps Share and answers the path of the file it sends.
     */
    private String shared(ShowImageActivity viewer) {
        click(viewer, R.id.llShare);
        Intent share = nextStarted();
        // Share sends a multiple-item intent even for one file. Only the first uri's path is
        // returned, so callers check just the file name at its end.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        return uris.get(0).getPath();
    }

    /**
     * Each page is laid out with its left edge at the pager width times its position, so the child
     * whose left edge matches is that position's page: with a width of 400, page 2 sits at 800. A
     * page the pager has not built is not found and fails the test.
     */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getWidth() * position) {
                return page;
            }
        }
        throw new AssertionError("page " + position + " not built");
    }

    @Test
    public void pagesTitlesAndBarsFollowTheItem() {
        // Position 1 is p3.
        ShowImageActivity viewer = viewer(1);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        assertEquals("p3.jpg", title(viewer));
        assertTrue(TextUtils.isEmpty(((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle()));
        pager.setCurrentItem(2);
        idle();
        assertEquals("p2.jpg", title(viewer));

        // The page is reached through position 2 because the pager holds several pages at once.
        View photo = page(pager, 2).findViewById(R.id.photoView);
        click(photo);
        click(photo);
        // The test expects two taps on the photo to hide both the toolbar and the bottom bar, and
        // a third tap to bring the toolbar back.
        assertEquals(View.GONE, viewer.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.llOperation).getVisibility());
        click(photo);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void barActionsShareDeletePrivateEditAndPlay() {
        ShowImageActivity viewer = viewer(0);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        // Position 0 is the video, whose page has a play button.
        click(page(pager, 0).findViewById(R.id.imgVideo));
        Intent play = nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // Playback hands over a content uri of the app's own provider, not a file path.
        assertEquals("darkshadow.photo.gallery.hd.album.provider", play.getData().getAuthority());
        click(viewer, R.id.llEdit);
        // Editing a video is refused with a toast, and nothing is started.
        assertEquals("video can not edit", ShadowToast.getTextOfLatestToast());

        pager.setCurrentItem(1);
        idle();
        assertTrue(shared(viewer).endsWith("/p3.jpg"));
        click(viewer, R.id.llEdit);
        Intent edit = nextStarted();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(p3.getAbsolutePath(), edit.getStringExtra(Constants.INT_imgPath));

        click(viewer, R.id.llDelete);
        assertEquals("Are you sure to delete this file?", textIn(dialog(), R.id.txtWarning));
        clickIn(dialog(), R.id.txtDialogConfirm);
        assertEquals("Delete successful", ShadowToast.getTextOfLatestToast());
        assertFalse(p3.exists());
        // p3 was at index 1. After its removal p2 shifts into that index, and the pager stays
        // there.
        assertEquals(p2.getAbsolutePath(), Constants.IMAGE_LIST.get(pager.getCurrentItem()).getMediaPath());
        // The next item takes the removed one's place: the title and Share follow it.
        assertEquals("p2.jpg", title(viewer));
        assertTrue(shared(viewer).endsWith("/p2.jpg"));

        click(viewer, R.id.llPrivate);
        assertEquals("Added into private", ShadowToast.getTextOfLatestToast());
        // Making p2 private likewise moves the file away and brings p1 into the current index.
        assertFalse(p2.exists());
        DBHelper db = new DBHelper(app);
        assertEquals(p2.getAbsolutePath(), db.getPrivateData().get(0).getMediaPath());
        db.close();
        assertEquals("p1.jpg", title(viewer));
        assertTrue(shared(viewer).endsWith("/p1.jpg"));

        // Deleting the last item left closes the viewer.
        Constants.IMAGE_LIST.subList(1, Constants.IMAGE_LIST.size()).clear();
        ShowImageActivity last = viewer(0);
        click(last, R.id.llDelete);
        clickIn(dialog(), R.id.txtDialogConfirm);
        assertTrue(last.isFinishing());
    }

    @Test
    public void moreMenuSlideRenameSetAsFavoriteAndDetail() {
        // Position 3 is p1, the oldest.
        ShowImageActivity viewer = viewer(3);
        click(viewer, R.id.llMore);
        click(popup().findViewById(R.id.popupSlide));
        Intent slideShow = nextStarted();
        assertEquals(SlideShowActivity.class.getName(), slideShow.getComponent().getClassName());
        // The slide show starts at the viewer's current position.
        assertEquals(3, slideShow.getIntExtra(Constants.INT_position, -1));

        click(viewer, R.id.llMore);
        click(popup().findViewById(R.id.popupRename));
        EditText name = (EditText) dialog().findViewById(R.id.txtRename);
        // The field holds the name without its extension, and the rename keeps that extension.
        assertEquals("p1", name.getText().toString());
        name.setText("");
        clickIn(dialog(), R.id.txtDialogConfirm);
        assertEquals("Image name can not be empty!", String.valueOf(name.getError()));
        name.setText("p2");
        clickIn(dialog(), R.id.txtDialogConfirm);
        // p2.jpg already exists in the folder, so the name is refused.
        assertEquals("Try different name", ShadowToast.getTextOfLatestToast());
        name.setText("beach");
        clickIn(dialog(), R.id.txtDialogConfirm);
        File beach = new File(p1.getParentFile(), "beach.jpg");
        assertEquals("Rename successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(beach.exists() && !p1.exists());
        assertEquals("beach.jpg", title(viewer));
        assertTrue(shared(viewer).endsWith("/beach.jpg"));
        // The media store row for the new path has the same id as the list item, so the rename
        // moved the row rather than adding one.
        Cursor store = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id"},
                "_data=?", new String[]{beach.getAbsolutePath()}, null);
        assertTrue(store.moveToFirst());
        assertEquals(Constants.IMAGE_LIST.get(3).getMediaId(), store.getInt(0));
        store.close();

        click(viewer, R.id.llMore);
        click(popup().findViewById(R.id.popupSetAs));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Set as opens a chooser that wraps an ATTACH_DATA intent.
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(viewer, R.id.llMore);
        click(popup().findViewById(R.id.popupFavorite));
        DBHelper db = new DBHelper(app);
        // Favorites are stored by media id.
        assertTrue(db.getFavoriteData(Constants.IMAGE_LIST.get(3).getMediaId()));
        db.close();

        click(viewer, R.id.llMore);
        click(popup().findViewById(R.id.popupDetail));
        assertEquals("beach.jpg", textIn(dialog(), R.id.txtTitle));
        // The time comes from the file's last-modified time, formatted in an English locale.
        assertEquals(new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date(beach.lastModified())),
                textIn(dialog(), R.id.txtTime));
        assertEquals(AppUtils.getFileSize(beach.length()), textIn(dialog(), R.id.txtSize));
        assertEquals(beach.getAbsolutePath(), textIn(dialog(), R.id.txtPath));
        // The test expects p1 to be 40 by 30 pixels.
        assertEquals("40", textIn(dialog(), R.id.txtWidth));
        assertEquals("30", textIn(dialog(), R.id.txtHeight));

        // The Favorite album's viewer offers no Favorite item; a video's detail has no size rows.
        Constants.flagForFavorite = true;
        ShowImageActivity videoViewer = viewer(0);
        click(videoViewer, R.id.llMore);
        // With flagForFavorite set, the menu hides its Favorite item.
        assertEquals(View.GONE, popup().findViewById(R.id.popupFavorite).getVisibility());
        click(popup().findViewById(R.id.popupDetail));
        assertEquals(View.GONE, dialog().findViewById(R.id.rlWidth).getVisibility());
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    public void morePopupOpensAboveTheBarAtTheRightEdge() {
        ShowImageActivity viewer = viewer(1);
        View more = viewer.findViewById(R.id.llMore);
        click(more);
        View menu = popup();
        int[] anchor = new int[2];
        more.getLocationOnScreen(anchor);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) menu.getRootView().getLayoutParams();
        // The menu's right edge meets the screen's right edge: on a screen 1200 pixels wide, a
        // menu 300 pixels wide gets x = 900.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - menu.getMeasuredWidth(), at.x);
        // The menu's bottom meets the top of the More button, so the menu opens above the bar.
        assertEquals(anchor[1] - menu.getMeasuredHeight(), at.y);
    }

    @Test
    public void slideShowAdvancesEveryDelayAndEnds() {
        // Position 1 is p3. The show moves toward higher indices, so it shows p3, then p2, then
        // p1, and then it ends.
        Intent intent = new Intent(app, SlideShowActivity.class).putExtra(Constants.INT_position, 1);
        SlideShowActivity slideShow = Robolectric.buildActivity(SlideShowActivity.class, intent).setup().get();
        ImageView slide = (ImageView) slideShow.findViewById(R.id.imgSlide);
        assertEquals(p3.getAbsolutePath(), slide.getContentDescription());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(p3.getAbsolutePath(), slide.getContentDescription());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The slide is still p3 at 1900 ms and becomes p2 at 2000 ms, so each slide lasts exactly
        // two seconds.
        assertEquals(p2.getAbsolutePath(), slide.getContentDescription());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(p1.getAbsolutePath(), slide.getContentDescription());
        assertFalse(slideShow.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After p1, the last item, the next tick finishes the show instead of wrapping to the
        // video.
        assertTrue(slideShow.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorSavesAFilteredCopy() throws Exception {
        // The original bytes are kept to prove at the end that the source file is never written.
        byte[] original = Files.readAllBytes(p1.toPath());
        Intent intent = new Intent(app, EditorActivity.class).putExtra(Constants.INT_imgPath, p1.getAbsolutePath());
        ActivityController<EditorActivity> back = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        back.get().onBackPressed();
        // Leaving without saving writes nothing to the gallery folder.
        File gallery = AppUtils.createGalleryDirectory();
        assertEquals(0, gallery.listFiles().length);

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        LinearLayout filters = (LinearLayout) editor.findViewById(R.id.llFilters);
        // The second filter entry, at index 1, is Grey.
        assertEquals("Grey", ((TextView) filters.getChildAt(1)).getText().toString());
        ImageView preview = (ImageView) editor.findViewById(R.id.imgEditor);
        assertNull(preview.getColorFilter());
        click(filters.getChildAt(1));
        // The chosen filter is applied to the preview as a color filter.
        assertTrue(preview.getColorFilter() != null);
        click(editor, R.id.txtSave);
        assertTrue(editor.isFinishing());

        File[] saved = gallery.listFiles();
        assertEquals(1, saved.length);
        // The saved copy's name is eight digits, an underscore and six digits, with a .jpg
        // extension.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // (20, 15) is the centre of the 40 by 30 picture.
        int pixel = bitmap.getPixel(20, 15);
        // Grey means red, green and blue match, within 2 to allow for rounding.
        assertTrue(Math.abs(Color.red(pixel) - Color.green(pixel)) <= 2 && Math.abs(Color.green(pixel) - Color.blue(pixel)) <= 2);
        assertArrayEquals(original, Files.readAllBytes(p1.toPath()));
    }
}
