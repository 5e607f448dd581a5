/*
 * Runs the app from SplashActivity onward over a folder of real media and saves a picture of every
 * screen it reaches. The media files are copied, keeping their modification times, into a Pictures
 * album named after the folder, and storage permission is granted. A loop then draws the current
 * activity, waits for the next started intent, builds that activity from it, and repeats until no
 * new screen starts.
 */
package darkshadow.photo.gallery.hd.album;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import darkshadow.photo.gallery.hd.album.activity.SplashActivity;
import devicestub.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric as a device would. It registers the media store
 * stand-in, copies the images and videos of -Dmedia=DIR into Pictures/DIR's name/, grants the
 * storage permission, launches SplashActivity, lets its delay pass and writes a PNG of every
 * screen that opened into target/screens/.
 * Run: mvn -B -ntp test -Dtest=DeviceStart -Dmedia=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DeviceStart {

    @Test
    public void start() throws Exception {
        // listFiles gives null when the path names no readable directory, so a missing or wrong
        // -Dmedia stops the run with this message.
        File source = new File(System.getProperty("media", ""));
        File[] files = source.listFiles();
        if (files == null) {
            throw new IllegalArgumentException("name a folder of images and videos: -Dmedia=DIR");
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File album = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), source.getName());
        album.mkdirs();
        for (File file : files) {
            // Only plain files whose lowercased name ends in one of these extensions are copied;
            // IMG_1.JPG matches as img_1.jpg, and subfolders are skipped.
            if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp|mp4|3gp|mkv|webm|mov)")) {
                File copy = new File(album, file.getName());
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                // Set again after the copy because the media store takes the date taken from the
                // modification time.
                copy.setLastModified(file.lastModified());
            }
        }
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        File screens = new File("target/screens");
        screens.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screen = 1; activity != null; screen++) {
            // Lets the screen's animations end before it is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            View view = activity.getWindow().getDecorView();
            // The decor view is sized from the configured 360×640 dp screen; a zero width or
            // height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new android.graphics.Canvas(bitmap));
            // The first screen becomes 01-SplashActivity.png; two digits keep the files in order.
            File png = new File(screens, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png);

            Intent next = null;
            // Each round sleeps 100 ms of real time and then runs what background threads posted
            // to the main looper, so the run ends when no activity starts within about five
            // seconds.
            for (int wait = 0; next == null && wait < 50; wait++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(application).getNextStartedActivity();
            }
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
