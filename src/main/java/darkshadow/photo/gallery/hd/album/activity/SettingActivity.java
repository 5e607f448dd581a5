/*
 * Binds three settings controls to string preferences and links to the PIN setup screen. Both
 * spinners go through bindChoice, which shows the stored value and writes back whichever array
 * entry is picked; the vibrate box stores "1" or "0". Other screens read these strings:
 * SlideShowActivity parses "slideTimeDelay" as whole seconds, and PinView compares "vibrate" with
 * "1".
 */
package darkshadow.photo.gallery.hd.album.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.activity.pinlock.SetLockPinActivity;
import darkshadow.photo.gallery.hd.album.utils.SharedPref;

import java.util.Arrays;

/**
 * Grid columns, slide show delay in seconds and vibrate, each stored as a string preference, and
 * the way to change the PIN.
 */
public class SettingActivity extends AppCompatActivity {
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.txtToolbarTitle)).setText("Settings");

        bindChoice((Spinner) findViewById(R.id.spnGridColumn), R.array.grid_columns, "gridColumn");
        // slide_delays entries must be whole numbers, because SlideShowActivity reads them with
        // Integer.parseInt.
        bindChoice((Spinner) findViewById(R.id.spnSlideDelay), R.array.slide_delays, "slideTimeDelay");

        CheckBox chkVibrate = (CheckBox) findViewById(R.id.chkVibrate);
        // Any stored value other than "1" shows the box unchecked.
        chkVibrate.setChecked(SharedPref.getSharedPrefData(activity, "vibrate").equals("1"));
        chkVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.setSharedPrefData(activity, "vibrate", isChecked ? "1" : "0");
            }
        });

        findViewById(R.id.txtChangePin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SetLockPinActivity.class));
            }
        });
    }

    /**
     * Shows the stored value of key in the spinner and stores the value the user picks.
     */
    private void bindChoice(Spinner spinner, int arrayId, final String key) {
        final String[] values = getResources().getStringArray(arrayId);
        // indexOf gives -1 when the stored string is not one of the entries; the spinner then
        // keeps its default selection.
        int index = Arrays.asList(values).indexOf(SharedPref.getSharedPrefData(activity, key));
        if (index >= 0) {
            spinner.setSelection(index);
        }
        // A Spinner also reports its initial selection once it is laid out, so the shown value is
        // written to the preference even if the user never changes it.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // values[position] relies on the spinner listing the entries of arrayId in the
                // same order.
                SharedPref.setSharedPrefData(activity, key, values[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
