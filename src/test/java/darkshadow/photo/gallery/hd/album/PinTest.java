/*
 * Tests the PIN keypad and the screens built on it: dot count and vibration while typing, and
 * first-run setup of a PIN and security question. It also covers the lock screen's wrong-PIN
 * handling and recovery through the question. Settings stored by the settings screen must be
 * picked up by an album screen when it resumes, and a changed PIN must guard the Private tab.
 * Digits are typed by clicking key views found under an activity's decor view, and progress is
 * read from how many dot views are selected.
 */
package darkshadow.photo.gallery.hd.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import darkshadow.photo.gallery.hd.album.activity.AlbumItemActivity;
import darkshadow.photo.gallery.hd.album.activity.MainActivity;
import darkshadow.photo.gallery.hd.album.activity.SettingActivity;
import darkshadow.photo.gallery.hd.album.activity.pinlock.PinLockScreenActivity;
import darkshadow.photo.gallery.hd.album.activity.pinlock.SetLockPinActivity;
import darkshadow.photo.gallery.hd.album.pinlock.PinView;
import darkshadow.photo.gallery.hd.album.utils.AppUtils;
import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PinTest extends GalleryTest {
    /**
     * Key view ids indexed by digit, so KEYS[d] is the key for digit d.
     */
    private static final int[] KEYS = {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9};

    static void type(View root, String pin) {
        for (char digit : pin.toCharArray()) {
            // digit - '0' turns a character into its index; a PIN must hold only 0 to 9, or the
            // lookup falls outside the array.
            click(root.findViewById(KEYS[digit - '0']));
        }
    }

    /**
     * Counts the selected children of the dot row, that is, how many digits are entered.
     */
    private static int dots(View root) {
        ViewGroup dots = (ViewGroup) root.findViewById(R.id.layoutDots);
        int selected = 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            selected += dots.getChildAt(i).isSelected() ? 1 : 0;
        }
        return selected;
    }

    /**
     * Searching from the decor view reaches the keypad wherever it sits in the layout.
     */
    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void pinViewKeysDotsAndVibration() {
        PinLockScreenActivity lock = Robolectric.buildActivity(PinLockScreenActivity.class).setup().get();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        type(root(lock), "12");
        assertEquals(2, dots(root(lock)));
        // Each key press vibrates while vibration is on.
        assertTrue(shadowOf(vibrator).isVibrating());
        click(lock, R.id.pinDelete);
        assertEquals(1, dots(root(lock)));
        ((PinView) lock.findViewById(R.id.pinView)).clearPin();
        assertEquals(0, dots(root(lock)));

        SharedPref.setSharedPrefData(app, "vibrate", "0");
        // Turns vibration off and advances the clock a second so the earlier buzz has ended before
        // the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(root(lock), "999");
        assertFalse(shadowOf(vibrator).isVibrating());
        // The 4th digit of a wrong PIN clears the dots.
        type(root(lock), "9");
        // A full wrong PIN resets the dots and keeps the lock screen open.
        assertEquals(0, dots(root(lock)));
        assertFalse(lock.isFinishing());
    }

    @Test
    public void firstRunSetsPinAndQuestionThenOpensMain() {
        SharedPref.setSharedPrefData(app, "oneTime", "0");
        SharedPref.setSharedPrefData(app, "pinLock", "0");
        SetLockPinActivity setup = Robolectric.buildActivity(SetLockPinActivity.class).setup().get();
        TextView title = (TextView) setup.findViewById(R.id.txtPinTitle);
        type(root(setup), "1234");
        assertEquals(setup.getString(R.string.confirm_pin), title.getText().toString());
        // A confirmation that differs reports a mismatch; the next two entries start over and
        // match, which reveals the security question form.
        type(root(setup), "4321");
        assertEquals(setup.getString(R.string.pin_mismatch), title.getText().toString());
        type(root(setup), "1234");
        type(root(setup), "1234");
        assertEquals(View.VISIBLE, setup.findViewById(R.id.layoutSecurity).getVisibility());

        // Saving with the question empty stores nothing, so the PIN keeps its preset value 0.
        click(setup, R.id.btnSave);
        assertEquals("0", SharedPref.getSharedPrefData(app, "pinLock"));
        ((EditText) setup.findViewById(R.id.edtQue)).setText("Street?");
        ((EditText) setup.findViewById(R.id.edtAns)).setText("Elm");
        click(setup, R.id.btnSave);
        // A filled question saves the PIN, question, answer and oneTime flag, then opens the main
        // screen and finishes setup.
        assertEquals("1234", SharedPref.getSharedPrefData(app, "pinLock"));
        assertEquals("Street?", SharedPref.getSharedPrefData(app, "securityQue"));
        assertEquals("Elm", SharedPref.getSharedPrefData(app, "securityAns"));
        assertEquals("1", SharedPref.getSharedPrefData(app, "oneTime"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void lockScreenForgotPasswordAndRightPin() {
        PinLockScreenActivity lock = Robolectric.buildActivity(PinLockScreenActivity.class).setup().get();
        // Two wrong PINs keep the forgot link hidden; the third reveals it.
        type(root(lock), "1111");
        type(root(lock), "2222");
        assertEquals(View.GONE, lock.findViewById(R.id.txtForgetPass).getVisibility());
        type(root(lock), "3333");
        assertEquals(View.VISIBLE, lock.findViewById(R.id.txtForgetPass).getVisibility());

        click(lock, R.id.txtForgetPass);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layoutForgotPass).getVisibility());
        assertEquals("First pet?", ((TextView) lock.findViewById(R.id.edtQue)).getText().toString());
        EditText answer = (EditText) lock.findViewById(R.id.edtPass);
        TextView password = (TextView) lock.findViewById(R.id.txtPass);
        answer.setText("Tom");
        // A wrong answer clears the field and shows no password.
        click(lock, R.id.btnDone);
        assertEquals("", answer.getText().toString());
        assertEquals("", password.getText().toString());
        answer.setText("Rex");
        click(lock, R.id.btnDone);
        // The right answer reveals the stored PIN.
        assertEquals("Your password is :- 1234", password.getText().toString());

        click(lock, R.id.btnBack);
        // The right PIN opens the settings screen and closes the lock.
        type(root(lock), "1234");
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void settingsAreStoredAndFollowedByOpenScreens() throws Exception {
        media("Trips", "a.jpg", "2025-03-10");
        // Loads media and albums into the static lists, so the album screen built below finds
        // Trips at index 0.
        AppUtils.fetchAllData(app);
        AppUtils.fetchAlbum(app);
        Intent intent = new Intent(app, AlbumItemActivity.class)
                .putExtra(Constants.INT_albumPosition, 0)
                .putExtra(Constants.INT_albumName, "Trips")
                .putExtra(Constants.INT_bucketId, Constants.ALBUM_LIST_NEW.get(0).getMediaBucketId());
        ActivityController<AlbumItemActivity> album = Robolectric.buildActivity(AlbumItemActivity.class, intent).setup();
        idle();
        // Pausing the album screen lets the test change settings and then check that it applies
        // them on resume.
        album.pause();

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.spnGridColumn)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.spnSlideDelay)).setSelection(3);
        // Spinner index 2 maps to the stored grid value 4 and index 3 to the delay value 5, as the
        // asserts below show.
        idle();
        // Unchecking vibrate stores 0.
        click(settings, R.id.chkVibrate);
        assertEquals("4", SharedPref.getSharedPrefData(app, "gridColumn"));
        assertEquals("5", SharedPref.getSharedPrefData(app, "slideTimeDelay"));
        assertEquals("0", SharedPref.getSharedPrefData(app, "vibrate"));

        album.resume();
        // Running 100 ms of the looper lets the resumed album screen apply the new column count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(4, ((GridView) album.get().findViewById(R.id.gvAlbumItem)).getNumColumns());
    }

    @Test
    public void changedPinClosesSetupAndGuardsThePrivateTab() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.txtChangePin);
        Intent change = nextStarted();
        assertEquals(SetLockPinActivity.class.getName(), change.getComponent().getClassName());
        // Built from the intent that settings sent, setup saves and then only finishes, starting
        // no other screen.
        SetLockPinActivity setup = Robolectric.buildActivity(SetLockPinActivity.class, change).setup().get();
        type(root(setup), "5678");
        type(root(setup), "5678");
        ((EditText) setup.findViewById(R.id.edtQue)).setText("City?");
        ((EditText) setup.findViewById(R.id.edtAns)).setText("Oslo");
        click(setup, R.id.btnSave);
        assertTrue(setup.isFinishing());
        assertNull(nextStarted());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        click(main, R.id.tabPrivate);
        // The Private tab asks for a PIN: the old one leaves the pin panel shown, the new one
        // hides it.
        type(root(main), "1234");
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlPin).getVisibility());
        type(root(main), "5678");
        assertEquals(View.GONE, main.findViewById(R.id.rlPin).getVisibility());
    }
}
