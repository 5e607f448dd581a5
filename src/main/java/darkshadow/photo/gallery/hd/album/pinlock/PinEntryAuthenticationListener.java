package darkshadow.photo.gallery.hd.album.pinlock;

/**
 * Callback for evaluating entered PIN.
 */
public interface PinEntryAuthenticationListener {

    void onPinCorrect();

    /**
     * Receives neither the entered PIN nor an attempt count.
     */
    void onPinWrong();
}
