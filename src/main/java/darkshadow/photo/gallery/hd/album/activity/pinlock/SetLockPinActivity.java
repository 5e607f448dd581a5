/*
 * Drives PinView in setup mode, then collects a security question. PinView calls back in a fixed
 * order: onPinEntered after the first PIN, then either onPinMismatch if the second differs, or
 * onPinConfirmed followed by onPinSet when they match. onPinConfirmed keeps the PIN in newPin.
 * onPinSet swaps the keypad for the question form, whose Save button writes the PIN, question and
 * answer together.
 */
package darkshadow.photo.gallery.hd.album.activity.pinlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.activity.MainActivity;
import darkshadow.photo.gallery.hd.album.pinlock.PinEntrySetupListener;
import darkshadow.photo.gallery.hd.album.pinlock.PinView;
import darkshadow.photo.gallery.hd.album.utils.SharedPref;

/**
 * Sets the PIN: typed twice, then a security question and its answer. On first run it opens the
 * main screen; opened from the settings it only closes.
 */
public class SetLockPinActivity extends AppCompatActivity implements PinEntrySetupListener {
    Activity activity = this;

    TextView txtPinTitle;
    PinView pinView;
    View layoutSecurity;
    EditText edtQue, edtAns;
    /**
     * Null until the second entry matches the first.
     */
    String newPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_lock_pin);

        txtPinTitle = (TextView) findViewById(R.id.txtPinTitle);
        pinView = (PinView) findViewById(R.id.pinView);
        layoutSecurity = findViewById(R.id.layoutSecurity);
        edtQue = (EditText) findViewById(R.id.edtQue);
        edtAns = (EditText) findViewById(R.id.edtAns);
        // Setup mode also clears any typed digits and any half-finished first entry.
        pinView.setModeSetup(this);

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question is trimmed, so one made only of spaces is rejected; the answer is
                // stored exactly as typed.
                String que = edtQue.getText().toString().trim();
                String ans = edtAns.getText().toString();
                if (que.isEmpty() || ans.isEmpty()) {
                    Toast.makeText(activity, "Enter a question and its answer", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPref.setSharedPrefData(activity, "pinLock", newPin);
                SharedPref.setSharedPrefData(activity, "securityQue", que);
                SharedPref.setSharedPrefData(activity, "securityAns", ans);
                // "0" in "oneTime" marks the first setup. It is set to "1" here, so later visits
                // from the settings take the else branch.
                if (SharedPref.getSharedPrefData(activity, "oneTime").equals("0")) {
                    SharedPref.setSharedPrefData(activity, "oneTime", "1");
                    startActivity(new Intent(activity, MainActivity.class));
                } else {
                    Toast.makeText(activity, "PIN changed", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    @Override
    public void onPinEntered(String pin) {
        txtPinTitle.setText(R.string.confirm_pin);
    }

    @Override
    public void onPinConfirmed(String pin) {
        newPin = pin;
    }

    @Override
    public void onPinMismatch() {
        // PinView has already dropped the first PIN, so the next four digits start over as a new
        // first entry.
        txtPinTitle.setText(R.string.pin_mismatch);
    }

    @Override
    public void onPinSet(String pin) {
        txtPinTitle.setText(R.string.security_question);
        pinView.setVisibility(View.GONE);
        layoutSecurity.setVisibility(View.VISIBLE);
    }
}
