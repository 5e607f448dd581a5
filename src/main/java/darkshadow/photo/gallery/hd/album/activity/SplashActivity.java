/*
 * Shows a splash with three zoom-in animations, then after a three second delay opens either the
 * PIN setup screen or MainActivity and finishes. The delay runs on a thread that starts only once
 * storage write permission is held, either at once in onCreate or from the grant result. Back and
 * onDestroy interrupt that thread, so a splash left early opens nothing. When the stored "oneTime"
 * value is "0", default settings are written before the PIN setup screen opens.
 */
package darkshadow.photo.gallery.hd.album.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.activity.pinlock.SetLockPinActivity;
import darkshadow.photo.gallery.hd.album.utils.SharedPref;
import darkshadow.photo.gallery.hd.album.utils.animator.Techniques;
import darkshadow.photo.gallery.hd.album.utils.animator.YoYo;

public class SplashActivity extends AppCompatActivity {

    Activity activity = this;
    /**
     * Built in onCreate and started at most once, after permission is confirmed; back and
     * onDestroy interrupt it.
     */
    Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // post defers each animation until the view is attached and laid out; each runs two
        // seconds, inside the three second wait.
        findViewById(R.id.imageView).post(new Runnable() {
            public void run() {
                YoYo.with(Techniques.ZoomIn)
                        .duration(2000)
                        .playOn(findViewById(R.id.imageView));
            }
        });

        findViewById(R.id.textView).post(new Runnable() {
            public void run() {
                YoYo.with(Techniques.ZoomIn)
                        .duration(2000)
                        .playOn(findViewById(R.id.textView));
            }
        });

        findViewById(R.id.textView2).post(new Runnable() {
            public void run() {
                YoYo.with(Techniques.ZoomIn)
                        .duration(2000)
                        .playOn(findViewById(R.id.textView2));
            }
        });

        thread = new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt during this wait lands in the catch, so neither screen opens
                    // and finish is skipped.
                    sleep(3000);

                    // Writes defaults for slideshow delay, grid columns, vibrate, sort type and
                    // sort order before sending the user to set a PIN.
                    if (SharedPref.getSharedPrefData(activity, "oneTime").equals("0")) {
                        SharedPref.setSharedPrefData(activity, "slideTimeDelay", "2");
                        SharedPref.setSharedPrefData(activity, "gridColumn", "3");
                        SharedPref.setSharedPrefData(activity, "vibrate", "1");
                        SharedPref.setSharedPrefData(activity, "sortType", "Time");
                        SharedPref.setSharedPrefData(activity, "sortOrder", "Descending");

                        startActivity(new Intent(activity, SetLockPinActivity.class));
                    } else {
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    }
                    // Removes the splash so going back from the next screen does not return here.
                    finish();

                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        };

        // Request code 257 ties this request to the case handled in onRequestPermissionsResult.
        if (!hasPermissions(activity, PERMISSIONS_LIST)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_LIST, 257);
        } else {
            thread.start();
        }
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Before Marshmallow, or with a null context or array, it reports true; otherwise the
        // first permission not granted returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 257:
                try {
                    // An interrupted request delivers empty arrays; grantResults[0] then throws
                    // and the catch logs it. A denial only shows a toast, and the splash stays.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        thread.start();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(activity, "Please grant permission", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Instance field initializers run before onCreate, so the list is ready though it is declared
     * below its use.
     */
    String[] PERMISSIONS_LIST = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    public void onBackPressed() {
        if (thread.isAlive()) {
            thread.interrupt();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A splash that is destroyed during its delay, as on rotation, opens nothing; its new
        // instance does.
        thread.interrupt();
        super.onDestroy();
    }
}
