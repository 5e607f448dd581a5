/*
 * Base class for the app's tests. Before each test it resets the device and the app's static
 * state. Its helpers write media files, tap views and then drain the main looper, and fetch the
 * latest dialog, popup, started intent, row text or action mode through Robolectric shadows and
 * reflection. Tests build activities themselves and call idle or click, so posted work runs in a
 * known order.
 */
package darkshadow.photo.gallery.hd.album;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.SharedPref;
import devicestub.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * A device with the media store stand-in, the storage permission, the first run done (PIN 1234)
 * and the defaults the splash stores. The app's AsyncTasks run inline; idle() delivers their
 * results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GalleryTest {
    protected Application app;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered under the authority media, the one the platform media store uses, so the
        // app's queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the roots it resolved once; each test has its own external storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // These lists and flags are static, so without this one test's media would carry into the
        // next test in the same process.
        Constants.CUSTOM_MEDIA_ARRAY_LIST = new ArrayList<>();
        Constants.IMAGE_LIST = new ArrayList<>();
        Constants.ALBUM_LIST_NEW = new ArrayList<>();
        Constants.PRIVATE_IMAGE_LIST = new ArrayList<>();
        Constants.SECTION_LIST = new ArrayList<>();
        Constants.flagForFavorite = false;
        Constants.flagFavoriteChange = false;
        // Read as key, value pairs; an odd length would throw on the last key.
        String[] prefs = {"oneTime", "1", "slideTimeDelay", "2", "gridColumn", "3", "vibrate", "1", "sortType", "Time",
                "sortOrder", "Descending", "pinLock", "1234", "securityQue", "First pet?", "securityAns", "Rex"};
        for (int i = 0; i < prefs.length; i += 2) {
            SharedPref.setSharedPrefData(app, prefs[i], prefs[i + 1]);
        }
    }

    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    /**
     * Writes Pictures/album/name, a small JPEG or (for .mp4) a few bytes, dated day (yyyy-MM-dd,
     * noon) as its modification time, which the media store takes as the date taken.
     */
    protected static File media(String album, String name, String day) throws Exception {
        File folder = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), album);
        folder.mkdirs();
        File file = new File(folder, name);
        // A video gets a few header bytes, not a playable file; an image gets a real 40×30 JPEG in
        // one colour.
        if (name.endsWith(".mp4")) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        } else {
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 40; x++) {
                for (int y = 0; y < 30; y++) {
                    image.setRGB(x, y, 0xC04020);
                }
            }
            ImageIO.write(image, "jpg", file);
        }
        // Parsed in the default time zone; a malformed day string throws ParseException.
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 12:00").getTime());
        return file;
    }

    /**
     * From here on the app's AsyncTasks leave their background part in the answered list, for the
     * test to run; idle() then delivers the result.
     */
    protected static List<Runnable> holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        // Replaces the inline executor from setUpDevice until a test sets it back; each task's
        // background runnable is appended to the list instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    protected static void idle() {
        // Runs every task already due on the main looper without moving the clock, so delayed
        // posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        // Idling after the tap lets handlers that the click posted, such as dialog shows, run
        // before the test checks.
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static Dialog dialog() {
        // The most recently created dialog, which may already be dismissed; tests read it right
        // after the tap that opened it.
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickIn(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    protected static String textIn(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static View popup() {
        // With no popup shown this is null and getContentView throws.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    protected Intent nextStarted() {
        // Each call removes the intent from the recorded queue; a second call returns the next
        // intent, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The text of the TextView id in row position of a list's adapter.
     */
    protected static String rowText(AbsListView list, int position, int id) {
        ListAdapter adapter = list.getAdapter();
        // A null convertView makes the adapter build a fresh row from its current data, so rows
        // that are not laid out can be read too.
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Taps an item of the action mode that a long press on the list started.
     */
    protected static void actionItem(AbsListView list, int itemId) {
        // Reads ListView's private fields for the running action mode and its callback, then calls
        // the callback as a menu tap would; with no mode started, mode is null and this throws.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        callback.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
        idle();
    }

    protected static ActionMode actionMode(AbsListView list) {
        // Null while no multi-choice action mode is running.
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }
}
