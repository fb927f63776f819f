/*
 * Base64-encodes a string's bytes in the platform default charset, without line breaks.
 */
package app.ess;

import android.util.Base64;

public class Base64Util {
    public static String encodeBase64(String input) {
        return Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
    }
}
