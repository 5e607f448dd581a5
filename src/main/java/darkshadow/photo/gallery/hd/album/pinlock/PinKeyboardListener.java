package darkshadow.photo.gallery.hd.album.pinlock;

/**
 * Callback for button clicks on the PIN keyboard.
 */
public interface PinKeyboardListener {

    /**
     * The key can be any PinButtons value, including BUTTON_DOT and BUTTON_DELETE.
     */
    void onButtonClick(PinButtons key);
}
