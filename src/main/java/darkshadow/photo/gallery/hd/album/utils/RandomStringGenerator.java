/*
 * Each nextString fills the reused buffer with characters drawn uniformly by SecureRandom from the
 * 62 symbols and returns a copy, so a length of 8 gives 62^8 possible names.
 */
package darkshadow.photo.gallery.hd.album.utils;

import java.security.SecureRandom;

/**
 * Random names of letters and digits, used for the hidden copies of private media.
 */
public class RandomStringGenerator {
    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();
    private final char[] buf;

    public RandomStringGenerator(int length) {
        buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; i++) {
            buf[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        }
        return new String(buf);
    }
}
