/*
 * Checks where the splash screen sends the user. On a first run with empty preferences it stores
 * default settings and opens PIN setup; on later runs it opens the main screen. When storage
 * permission is refused it shows a toast and opens nothing. The splash starts the next screen from
 * its own thread, so the tests poll for the started intent.
 */
package darkshadow.photo.gallery.hd.album;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import darkshadow.photo.gallery.hd.album.activity.MainActivity;
import darkshadow.photo.gallery.hd.album.activity.SplashActivity;
import darkshadow.photo.gallery.hd.album.activity.pinlock.SetLockPinActivity;
import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends GalleryTest {

    /**
     * The splash's own thread opens the next screen after its delay.
     */
    private Intent launchAndWait() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // Polls every 100 ms for at most 60 tries, about six seconds, and stops once an intent
        // appears; returns null if none does.
        for (int wait = 0; next == null && wait < 60; wait++) {
            Thread.sleep(100);
            next = nextStarted();
        }
        return next;
    }

    @Test
    public void firstRunStoresDefaultsAndOpensPinSetup() throws Exception {
        // Clearing the preference file makes this a first run; without it, the preferences left by
        // the shared setup make the launch a later run, as the next test expects.
        app.getSharedPreferences(Constants.PRFS_NAME, 0).edit().clear().commit();
        Intent next = launchAndWait();
        assertEquals(SetLockPinActivity.class.getName(), next.getComponent().getClassName());
        // Key and expected value pairs, read two at a time by the loop.
        String[] defaults = {"slideTimeDelay", "2", "gridColumn", "3", "vibrate", "1", "sortType", "Time", "sortOrder", "Descending"};
        for (int i = 0; i < defaults.length; i += 2) {
            assertEquals(defaults[i + 1], SharedPref.getSharedPrefData(app, defaults[i]));
        }
    }

    @Test
    public void laterRunOpensTheMainScreen() throws Exception {
        assertEquals(MainActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionOpensNothing() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the permission denied, the splash requests it instead of starting a screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // Feeds a denial back as the permission result.
        activity.onRequestPermissionsResult(257, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant permission", ShadowToast.getTextOfLatestToast());
        // Waits past the splash delay so that a late start of any screen would still be caught.
        Thread.sleep(3500);
        assertNull(nextStarted());
    }
}
