/*
 * Exercises tab switching on the main screen and the timeline, which groups media by month and
 * opens a panel of one month's items. Bulk actions run on that panel, along with the sort dialog,
 * menu entries and the timeline's recycler adapter with month headers. Three images are created
 * before each test: two in Trips in the same month and one in Home in an older month. The activity
 * is built afterwards, so its first load sees them. Many checks read the static lists in Constants
 * that the screens fill, so what one step loads decides what the next one asserts.
 */
package darkshadow.photo.gallery.hd.album;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import darkshadow.photo.gallery.hd.album.activity.MainActivity;
import darkshadow.photo.gallery.hd.album.activity.ShowImageActivity;
import darkshadow.photo.gallery.hd.album.activity.SlideShowActivity;
import darkshadow.photo.gallery.hd.album.activity.pinlock.PinLockScreenActivity;
import darkshadow.photo.gallery.hd.album.adapter.TimeLineAdapterNew;
import darkshadow.photo.gallery.hd.album.fragment.AlbumFragment;
import darkshadow.photo.gallery.hd.album.fragment.ImageFragment;
import darkshadow.photo.gallery.hd.album.fragment.PrivateFragment;
import darkshadow.photo.gallery.hd.album.fragment.TimeLineFragmentNew;
import darkshadow.photo.gallery.hd.album.fragment.VideoFragment;
import darkshadow.photo.gallery.hd.album.model.CustomMediaPrivate;
import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.DBHelper;
import darkshadow.photo.gallery.hd.album.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTimelineTest extends GalleryTest {
    /**
     * a and b share a month in Trips, with b the newer; c is the only image of an older month, in
     * Home.
     */
    private File a, b, c;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        a = media("Trips", "a.jpg", "2025-03-10");
        b = media("Trips", "b.jpg", "2025-03-20");
        c = media("Home", "c.jpg", "2025-01-05");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Returns whichever fragment currently fills the container that the tabs swap.
     */
    private Object shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    @Test
    public void tabsShowTheirFragments() {
        assertTrue(activity.getSupportActionBar() != null);
        assertTrue(shownFragment() instanceof TimeLineFragmentNew);
        // Parallel arrays: tab i must show fragment i. The timeline tab comes last, so the loop
        // ends on the screen setup started with.
        int[] tabs = {R.id.tabAlbums, R.id.tabImages, R.id.tabVideos, R.id.tabPrivate, R.id.tabTimeline};
        Class<?>[] fragments = {AlbumFragment.class, ImageFragment.class, VideoFragment.class, PrivateFragment.class, TimeLineFragmentNew.class};
        for (int i = 0; i < tabs.length; i++) {
            click(activity, tabs[i]);
            assertEquals(fragments[i], shownFragment().getClass());
            assertTrue(activity.findViewById(tabs[i]).isSelected());
        }
    }

    @Test
    public void timelineGroupsByMonthAndOpensAMonth() throws Exception {
        GridView months = (GridView) activity.findViewById(R.id.gvTimeLineAlbum);
        // Two month groups, newest first, each with its item count in brackets.
        assertEquals(2, months.getCount());
        assertEquals("March 2025", rowText(months, 0, R.id.txtAlbum));
        assertEquals("(2)", rowText(months, 0, R.id.txtCount));
        assertEquals("January 2025", rowText(months, 1, R.id.txtAlbum));
        assertEquals("(1)", rowText(months, 1, R.id.txtCount));

        // The month's items take the place of all media in the list that the item grid reads
        // on the UI thread, when the result comes.
        List<Runnable> background = holdBackgroundWork();
        months.performItemClick(null, 0, 0);
        // Running only the background half leaves all three items in the shared list; the month's
        // two replace them only when idle() delivers the result.
        background.remove(0).run();
        assertEquals(3, Constants.IMAGE_LIST.size());
        idle();
        // From here background tasks run inline, so later month opens complete within idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TextView title = (TextView) activity.findViewById(R.id.txtToolbarTitle);
        GridView items = (GridView) activity.findViewById(R.id.gvTimeLineItem);
        // Opening a month shows the llAlbum panel, titles the toolbar with the month and turns on
        // the Up arrow.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAlbum).getVisibility());
        assertEquals("March 2025", title.getText().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(2, items.getCount());

        // Position 1 is a.jpg because b is newer; the viewer gets that index into the shared list.
        items.performItemClick(null, 1, 1);
        Intent viewer = nextStarted();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Constants.IMAGE_LIST.get(1).getMediaPath(), a.getAbsolutePath());
        assertEquals(1, viewer.getIntExtra(Constants.INT_position, -1));

        // Back closes the panel first, restoring the app name and removing the Up arrow, instead
        // of leaving the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.llAlbum).getVisibility());
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        assertFalse((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // b.jpg does not move onto another b.jpg in Home: both stay, and the move reports it.
        items = openMarch();
        // A one-byte file named b.jpg is planted in Home so the move meets a name clash; its
        // length staying 1 shows it was not overwritten.
        File homeB = new File(c.getParentFile(), "b.jpg");
        Files.write(homeB.toPath(), new byte[]{1});
        items.setItemChecked(0, true);
        click(activity, R.id.llMore);
        click(popup().findViewById(R.id.popupMoveTo));
        ((ListView) dialog().findViewById(R.id.listViewFolder)).performItemClick(null, 0, 0);
        idle();
        // Row 0 of the folder list is Home.
        assertEquals("Move failed", ShadowToast.getTextOfLatestToast());
        assertTrue(b.exists());
        assertEquals(1, homeB.length());

        // An item moved to Home leaves March, also when March is opened again.
        items.setItemChecked(1, true);
        // Item 1 is a.jpg; after the move it must be gone from the month both now and after a
        // reopen, which reloads the panel from scratch.
        click(activity, R.id.llMore);
        click(popup().findViewById(R.id.popupMoveTo));
        ((ListView) dialog().findViewById(R.id.listViewFolder)).performItemClick(null, 0, 0);
        idle();
        assertTrue(new File(c.getParentFile(), a.getName()).exists());
        activity.onBackPressed();
        assertEquals(1, openMarch().getCount());
        // This back only closes the reopened panel; the next one, with no panel open, finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks the first, newest month and runs pending work so the panel's grid is filled before it
     * is returned.
     */
    private GridView openMarch() {
        ((GridView) activity.findViewById(R.id.gvTimeLineAlbum)).performItemClick(null, 0, 0);
        idle();
        return (GridView) activity.findViewById(R.id.gvTimeLineItem);
    }

    @Test
    public void monthPanelBulkActions() throws Exception {
        GridView items = openMarch();
        // newest first: b.jpg, a.jpg
        items.setItemChecked(0, true);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llOperation).getVisibility());
        // menu_select toggles: the first press checks every item in the panel, the second clears
        // them all.
        actionItem(items, R.id.menu_select);
        assertEquals(2, items.getCheckedItemCount());
        actionItem(items, R.id.menu_select);
        assertEquals(0, items.getCheckedItemCount());

        items.setItemChecked(0, true);
        click(activity, R.id.llFavorite);
        DBHelper db = new DBHelper(app);
        // CUSTOM_MEDIA_ARRAY_LIST holds the open month's items in grid order, so index 0 gives b's
        // id.
        int bId = Constants.CUSTOM_MEDIA_ARRAY_LIST.get(0).getMediaId();
        assertTrue(db.getFavoriteData(bId));

        items.setItemChecked(0, true);
        click(activity, R.id.llMore);
        click(popup().findViewById(R.id.popupShare));
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("darkshadow.photo.gallery.hd.album.provider", uris.get(0).getAuthority());

        items.setItemChecked(0, true);
        // Deleting b also removes its favorite row and leaves only a in the month.
        click(activity, R.id.llDelete);
        assertEquals("Are you sure to delete 1 files?", textIn(dialog(), R.id.txtWarning));
        clickIn(dialog(), R.id.txtDialogConfirm);
        assertFalse(b.exists());
        assertFalse(db.getFavoriteData(bId));
        assertEquals(1, items.getCount());
        activity.onBackPressed();
        // Back on the timeline, the month's count has dropped to one.
        assertEquals("(1)", rowText((GridView) activity.findViewById(R.id.gvTimeLineAlbum), 0, R.id.txtCount));

        items = openMarch();
        items.setItemChecked(0, true);
        // Hiding a removes it from Trips and stores its old and new paths; the new file sits in
        // the same folder under a different name.
        click(activity, R.id.llPrivate);
        assertFalse(a.exists());
        ArrayList<CustomMediaPrivate> hidden = db.getPrivateData();
        assertEquals(a.getAbsolutePath(), hidden.get(0).getMediaPath());
        assertEquals(a.getParent(), new File(hidden.get(0).getMediaNewPath()).getParent());
        assertTrue(new File(hidden.get(0).getMediaNewPath()).exists());

        // The emptied month leaves the timeline when the panel closes.
        activity.onBackPressed();
        GridView months = (GridView) activity.findViewById(R.id.gvTimeLineAlbum);
        // With its last item hidden the month is gone, leaving only the older one; the media store
        // query also finds a single entry.
        assertEquals(1, months.getCount());
        assertEquals("January 2025", rowText(months, 0, R.id.txtAlbum));
        Cursor store = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null);
        assertEquals(1, store.getCount());
        store.close();

        // A new a.jpg where the hidden one was cannot be hidden as well: it stays public and in
        // March, and no stray copy is left.
        media("Trips", "a.jpg", "2025-03-10");
        // Switching away and back reloads the timeline, so the newly created a.jpg appears in its
        // month.
        click(activity, R.id.tabAlbums);
        click(activity, R.id.tabTimeline);
        items = openMarch();
        items.setItemChecked(0, true);
        click(activity, R.id.llPrivate);
        assertTrue(a.exists());
        // Trips holds the new a.jpg and the earlier hidden file, and no second hidden copy.
        assertEquals(2, a.getParentFile().list().length);
        // The private table keeps its single entry, and the grid still shows the new a.
        assertEquals(1, db.getPrivateData().size());
        assertEquals(1, items.getCount());
        assertEquals("Add to private failed", ShadowToast.getTextOfLatestToast());
        db.close();
    }

    @Test
    public void mainMenuSortsOpensSettingsAndPlays() {
        click(activity, R.id.tabVideos);
        // The sort dialog opens preset from the stored preferences: time, descending.
        shadowOf(activity).clickMenuItem(R.id.menu_sort);
        Dialog sort = dialog();
        assertEquals(R.id.rbTime, ((RadioGroup) sort.findViewById(R.id.rgSortType)).getCheckedRadioButtonId());
        assertEquals(R.id.rbDescending, ((RadioGroup) sort.findViewById(R.id.rgSortOrder)).getCheckedRadioButtonId());
        // The Videos tab holds no video here: sorting it must not fail.
        clickIn(sort, R.id.txtDialogConfirm);

        click(activity, R.id.tabImages);
        shadowOf(activity).clickMenuItem(R.id.menu_sort);
        sort = dialog();
        ((RadioGroup) sort.findViewById(R.id.rgSortType)).check(R.id.rbTitle);
        ((RadioGroup) sort.findViewById(R.id.rgSortOrder)).check(R.id.rbAscending);
        // Title ascending on the Images tab stores both choices and reorders the shared list by
        // name: a, b, c, so a is first and c last.
        clickIn(sort, R.id.txtDialogConfirm);
        assertEquals("Title", SharedPref.getSharedPrefData(app, "sortType"));
        assertEquals("Ascending", SharedPref.getSharedPrefData(app, "sortOrder"));
        assertEquals(a.getAbsolutePath(), Constants.IMAGE_LIST.get(0).getMediaPath());
        assertEquals(c.getAbsolutePath(), Constants.IMAGE_LIST.get(2).getMediaPath());

        // The slide show starts at position 0 of the current list.
        shadowOf(activity).clickMenuItem(R.id.menu_slide_show);
        Intent slideShow = nextStarted();
        assertEquals(SlideShowActivity.class.getName(), slideShow.getComponent().getClassName());
        assertEquals(0, slideShow.getIntExtra(Constants.INT_position, -1));
        // The settings entry opens the PIN lock screen rather than the settings screen directly.
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertEquals(PinLockScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void timelineAdapterShowsMonthHeadersAndItems() {
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        TimeLineAdapterNew adapter = new TimeLineAdapterNew(activity);
        adapter.setLayoutManager(manager);
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(adapter);
        // An exact 320 by 470 measure and layout makes the recycler create child views for all
        // five rows without a window.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 320, 470);

        // March header, b.jpg, a.jpg, January header, c.jpg
        assertEquals(5, adapter.getItemCount());
        assertEquals("March 2025", ((TextView) recycler.getChildAt(0).findViewById(R.id.txtHeader)).getText().toString());
        assertEquals("January 2025", ((TextView) recycler.getChildAt(3).findViewById(R.id.txtHeader)).getText().toString());
        // Child 4 is c.jpg. The viewer gets index 2, its place in the media order with headers not
        // counted (b 0, a 1, c 2).
        recycler.getChildAt(4).findViewById(R.id.imageView).performClick();
        Intent viewer = nextStarted();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra(Constants.INT_position, -1));
    }
}
