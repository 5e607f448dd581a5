package darkshadow.photo.gallery.hd.album.pinlock;

/**
 * Enumerates the buttons of the PIN keyboard.
 */
public enum PinButtons {
    /**
     * The digits are declared in order, so BUTTON_0 to BUTTON_9 have ordinals 0 to 9.
     */
    BUTTON_0,
    BUTTON_1,
    BUTTON_2,
    BUTTON_3,
    BUTTON_4,
    BUTTON_5,
    BUTTON_6,
    BUTTON_7,
    BUTTON_8,
    BUTTON_9,
    BUTTON_DOT,
    BUTTON_DELETE;
}
