/*
 * Guards entry to SettingActivity behind a PIN. The PinView is put in authenticate mode with this
 * activity as its listener; a correct PIN opens SettingActivity and closes this screen, and a
 * wrong one raises a counter. On the third wrong entry a forgot-password link appears. That link
 * swaps the PIN panel for a panel that shows the stored security question and checks the typed
 * answer against the stored answer. Back swaps the panels again and disables the answer field.
 */
package darkshadow.photo.gallery.hd.album.activity.pinlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.activity.SettingActivity;
import darkshadow.photo.gallery.hd.album.pinlock.PinEntryAuthenticationListener;
import darkshadow.photo.gallery.hd.album.pinlock.PinView;
import darkshadow.photo.gallery.hd.album.utils.SharedPref;

/**
 * Activity view to verify password and show lock screen.
 */

public class PinLockScreenActivity extends AppCompatActivity implements PinEntryAuthenticationListener {
    /**
     * Lets the anonymous listeners pass this activity to SharedPref without writing
     * PinLockScreenActivity.this.
     */
    Activity activity = this;


    PinView pinView;
    RelativeLayout relDot;
    TextView txtForgetPass, txtPass;
    LinearLayout layoutForgotPass, btnDone;
    LinearLayout layoutLock;
    ImageView btnBack;
    EditText edtPass;
    TextView edtQue;
    InputMethodManager inputMethodManager;
    /**
     * Order maps index to digit view: indices 0 to 8 hold pin1 to pin9, and index 9 holds pin0, so
     * imgArray[9] is the zero key.
     */
    int resourceLayout[] = {
            R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9, R.id.pin0
    };
    ImageView[] imgArray;

    /**
     * Counts failed PIN attempts for the life of this activity instance; nothing in the shown code
     * resets it.
     */
    int wrongPassCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_lock_screen);

        // bindControl must run first, because clickEvent dereferences the views it assigns and
        // would throw NullPointerException otherwise.
        bindControl();
        clickEvent();
    }

    private void bindControl() {
        layoutLock = (LinearLayout) findViewById(R.id.layoutLock);
        pinView = (PinView) findViewById(R.id.pinView);
        relDot = (RelativeLayout) findViewById(R.id.relDot);
        // Registers this activity as the PinView's authentication listener, which is what drives
        // onPinCorrect and onPinWrong below.
        pinView.setModeAuthenticate(this);

        txtForgetPass = (TextView) findViewById(R.id.txtForgetPass);

        layoutForgotPass = (LinearLayout) findViewById(R.id.layoutForgotPass);
        btnDone = (LinearLayout) findViewById(R.id.btnDone);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        edtPass = (EditText) findViewById(R.id.edtPass);
        edtQue = (TextView) findViewById(R.id.edtQue);
        txtPass = (TextView) findViewById(R.id.txtPass);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        edtQue.setText(SharedPref.getSharedPrefData(activity, "securityQue"));


        imgArray = new ImageView[10];
        for (int i = 0; i < 10; i++) {
            imgArray[i] = (ImageView) findViewById(resourceLayout[i]);
        }
    }

    private void clickEvent() {
        relDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the PIN panel for the forgot-password panel and hides the link itself,
                // then enables the answer field and raises the keyboard.
                layoutForgotPass.setVisibility(View.VISIBLE);
                layoutLock.setVisibility(View.GONE);
                txtForgetPass.setVisibility(View.GONE);
                showSoftKeyboard(inputMethodManager, edtPass);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the swap above; dismissSoftKeyboard disables the answer field again, so
                // it takes no input while its panel is hidden.
                layoutForgotPass.setVisibility(View.GONE);
                layoutLock.setVisibility(View.VISIBLE);
                txtForgetPass.setVisibility(View.VISIBLE);
                dismissSoftKeyboard(inputMethodManager, edtPass);
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentPass = SharedPref.getSharedPrefData(activity, "pinLock");
                String ans = edtPass.getText().toString();
                // Exact, case-sensitive match against the stored securityAns value; on a match
                // txtPass shows the stored pinLock value, and either way the field is cleared for
                // another try.
                if (ans.equals(SharedPref.getSharedPrefData(activity, "securityAns"))) {
                    txtPass.setText("Your password is :- " + currentPass);
                    edtPass.setText("");
                } else {
                    edtPass.setText("");
                }
            }
        });
    }

    /**
     * Method for dismiss software keyboard
     *
     * @param inputMethodManager
     * @param addTxtEditText
     */
    public void dismissSoftKeyboard(InputMethodManager inputMethodManager,
                                    EditText addTxtEditText) {
        // Focus, enabled state and clicks are turned off before the keyboard is hidden, so a tap
        // on the field cannot bring the keyboard back while the PIN panel is showing.
        addTxtEditText.setFocusable(false);
        addTxtEditText.setEnabled(false);
        addTxtEditText.setFocusableInTouchMode(false);
        addTxtEditText.setClickable(false);
        inputMethodManager.hideSoftInputFromWindow(
                addTxtEditText.getWindowToken(), 0);
        addTxtEditText.clearFocus();
    }

    /**
     * Method for Show software keyboard
     *
     * @param inputMethodManager
     * @param addTxtEditText
     */
    public void showSoftKeyboard(InputMethodManager inputMethodManager,
                                 EditText addTxtEditText) {
        // Restores the four flags that dismissSoftKeyboard turned off; without them, requestFocus
        // below has no effect on the field.
        addTxtEditText.setFocusable(true);
        addTxtEditText.setEnabled(true);
        addTxtEditText.setFocusableInTouchMode(true);
        addTxtEditText.setClickable(true);
        inputMethodManager.toggleSoftInputFromWindow(
                addTxtEditText.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
        addTxtEditText.requestFocus();
    }

    @Override
    public void onPinCorrect() {
        // finish removes the lock screen, so Back from SettingActivity does not return here.
        startActivity(new Intent(activity, SettingActivity.class));
        finish();
    }

    @Override
    public void onPinWrong() {
        wrongPassCounter++;
        // The equality test fires once, on the third wrong entry, because the counter only rises.
        if (wrongPassCounter == 3) {
            txtForgetPass.setVisibility(View.VISIBLE);
        }
    }

}
