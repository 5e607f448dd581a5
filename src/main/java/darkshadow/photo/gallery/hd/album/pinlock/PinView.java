/*
 * Collects a four-digit PIN from an on-screen keypad and reports it to one listener. Each key's
 * click runs onButtonClick, which vibrates if enabled, edits the digit buffer mPin and redraws the
 * dots; the fourth digit hands the PIN to onPinComplete. The active mode depends only on which
 * listener field is non-null. Each setMode method sets one listener and clears the other, so the
 * last call wins. In setup mode, mFirstPin holds the first entry between the two passes.
 */
package darkshadow.photo.gallery.hd.album.pinlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.utils.SharedPref;

/**
 * The PIN dots and keypad. Keys pin0..pin9 and the delete key report PinButtons to this view as
 * its PinKeyboardListener. Authenticate mode checks a full PIN against the stored "pinLock";
 * setup mode asks for the PIN twice.
 */
public class PinView extends LinearLayout implements PinKeyboardListener {
    private static final int PIN_LENGTH = 4;
    /**
     * Position i is the key for digit i; the constructor pairs it with PinButtons.values()[i].
     */
    private static final int[] KEY_IDS = {
            R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9
    };

    /**
     * The digits typed so far, never more than PIN_LENGTH.
     */
    private final StringBuilder mPin = new StringBuilder();
    /**
     * Its children are the dots; child i shows as selected once i+1 digits are typed.
     */
    private final ViewGroup mDots;
    private PinEntryAuthenticationListener mAuthenticationListener;
    private PinEntrySetupListener mSetupListener;
    /**
     * In setup mode, the PIN typed first while its confirmation is awaited; null otherwise.
     */
    private String mFirstPin;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_pin, this, true);
        mDots = (ViewGroup) findViewById(R.id.layoutDots);

        // 24 sp in pixels: a scaledDensity of 2 gives a 48 px label.
        float textSize = getResources().getDisplayMetrics().scaledDensity * 24;
        for (int i = 0; i < KEY_IDS.length; i++) {
            ImageView key = (ImageView) findViewById(KEY_IDS[i]);
            key.setImageDrawable(new KeyLabel(String.valueOf(i), textSize));
            // Key i reports the enum constant at ordinal i, and onButtonClick appends that ordinal
            // as the digit.
            setKey(key, PinButtons.values()[i]);
        }
        setKey(findViewById(R.id.pinDelete), PinButtons.BUTTON_DELETE);
    }

    private void setKey(View key, final PinButtons button) {
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(button);
            }
        });
    }

    public void setModeAuthenticate(PinEntryAuthenticationListener listener) {
        mAuthenticationListener = listener;
        mSetupListener = null;
        clearPin();
    }

    public void setModeSetup(PinEntrySetupListener listener) {
        mSetupListener = listener;
        mAuthenticationListener = null;
        mFirstPin = null;
        clearPin();
    }

    public void clearPin() {
        mPin.setLength(0);
        updateDots();
    }

    @Override
    public void onButtonClick(PinButtons key) {
        if (SharedPref.getSharedPrefData(getContext(), "vibrate").equals("1")) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // A 40 ms buzz on every key press, delete included.
                vibrator.vibrate(40);
            }
        }
        if (key == PinButtons.BUTTON_DELETE) {
            // Delete on an empty buffer changes nothing.
            if (mPin.length() > 0) {
                mPin.deleteCharAt(mPin.length() - 1);
            }
            updateDots();
        } else if (key != PinButtons.BUTTON_DOT && mPin.length() < PIN_LENGTH) {
            mPin.append(key.ordinal());
            updateDots();
            if (mPin.length() == PIN_LENGTH) {
                // Fires once per fill, because the length reaches PIN_LENGTH only on the append
                // that completes it.
                onPinComplete(mPin.toString());
            }
        }
    }

    private void onPinComplete(String pin) {
        if (mAuthenticationListener != null) {
            // The only pass is a stored PIN equal to the four digits typed; on success the buffer
            // is left full.
            if (pin.equals(SharedPref.getSharedPrefData(getContext(), "pinLock"))) {
                mAuthenticationListener.onPinCorrect();
            } else {
                // Cleared before onPinWrong, so the listener sees empty dots and the user can
                // retype.
                clearPin();
                mAuthenticationListener.onPinWrong();
            }
        } else if (mSetupListener != null) {
            // Both setup passes start from empty dots.
            clearPin();
            if (mFirstPin == null) {
                mFirstPin = pin;
                mSetupListener.onPinEntered(pin);
            } else if (mFirstPin.equals(pin)) {
                // Reset before the callbacks so a later setup begins with a first entry again;
                // onPinConfirmed runs before onPinSet.
                mFirstPin = null;
                mSetupListener.onPinConfirmed(pin);
                mSetupListener.onPinSet(pin);
            } else {
                // A mismatch discards both entries.
                mFirstPin = null;
                mSetupListener.onPinMismatch();
            }
        }
    }

    private void updateDots() {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            // With two digits typed, dots 0 and 1 are selected and the rest are not.
            mDots.getChildAt(i).setSelected(i < mPin.length());
        }
    }

    /**
     * The digit shown on a key.
     */
    private static class KeyLabel extends Drawable {
        private final String label;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        KeyLabel(String label, float textSize) {
            this.label = label;
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down to centre the glyphs. With ascent -22 and descent 6, the baseline sits 8 px
            // below the centre.
            canvas.drawText(label, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            // Twice the text size, so a 48 px label gives a 96 px square.
            return (int) (paint.getTextSize() * 2);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) (paint.getTextSize() * 2);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
