/*
 * Forwards three calls to ESSAPI (sign, encryptWithKey and encryptString), passing every argument
 * straight through and returning the EssResult unchanged. Whether a call runs directly or inside a
 * lock on ESSAPI.class is decided by is64Bit, which is computed once when the class loads, so
 * every later call on the device takes the same path.
 */
package app.ess;

import ESS.ESSAPI;

import android.content.Context;
import android.os.Build;

public class EssClient {

    // On 32-bit devices calls into ESSAPI are serialized
    public static final boolean is64Bit;

    static {
        // A null or empty list of 64-bit ABIs counts as 32-bit, so the locked branches below are
        // used.
        is64Bit = Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static EssResult sign(Context context,
                                 EssConfig config) {
        if (is64Bit) {
            return ESSAPI.sign(context, config);
        } else {
            // All three entry points lock ESSAPI.class, so on 32-bit devices no two of these calls
            // overlap.
            synchronized (ESSAPI.class) {
                return ESSAPI.sign(context, config);
            }
        }
    }

    /**
     * The six arguments go to ESSAPI.encryptWithKey in the same order, and encrypt is forwarded as
     * given.
     */
    public static EssResult cryptFile(Context context,
                                        String licenseKey,
                                        String secretKey,
                                        String data,
                                        String toAES, boolean encrypt) {
        if (is64Bit) {
            return ESSAPI.encryptWithKey(context, licenseKey, secretKey, data, toAES, encrypt);
        } else {
            synchronized (ESSAPI.class) {
                return ESSAPI.encryptWithKey(context, licenseKey, secretKey, data, toAES, encrypt);
            }
        }
    }

    /**
     * The key parameter is passed on as hexSecretKey without any check or conversion here.
     */
    public static EssResult cryptString(Context context,
                                        String licenseKey,
                                        String hexSecretKey,
                                        String plainText, boolean encrypt) {
        if (is64Bit) {
            return ESSAPI.encryptString(context, licenseKey, hexSecretKey, plainText, encrypt);
        } else {
            synchronized (ESSAPI.class) {
                return ESSAPI.encryptString(context, licenseKey, hexSecretKey, plainText, encrypt);
            }
        }
    }
}
