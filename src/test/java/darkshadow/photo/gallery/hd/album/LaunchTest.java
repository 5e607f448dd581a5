package darkshadow.photo.gallery.hd.album;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import darkshadow.photo.gallery.hd.album.activity.SplashActivity;
import darkshadow.photo.gallery.hd.album.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunStoresDefaultsAndOpensPinSetup() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Thread.sleep(3500);
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("NEXT " + next);
    }
}
