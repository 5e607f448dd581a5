package darkshadow.photo.gallery.hd.album.pinlock;

/**
 * Callback for setting up PIN.
 */
public interface PinEntrySetupListener {

    /** called when a pin has been entered */
    void onPinEntered(String pin);

    /** called when a pin has been confirmed */
    void onPinConfirmed(String pin);

    /**
     * Takes no argument, so the listener receives neither of the mismatched PINs.
     */
    void onPinMismatch();

    void onPinSet(String pin);
}
