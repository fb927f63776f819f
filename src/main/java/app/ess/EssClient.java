package app.ess;

import ESS.ESSAPI;

import android.content.Context;
import android.os.Build;

/**
 * Every entry point calls ESSAPI directly on 64-bit devices and under one shared lock otherwise.
 */
public class EssClient {

    // On 32-bit devices calls into ESSAPI are serialized
    public static final boolean is64Bit;

    static {
        // Any 64-bit ABI counts, not only arm64. A null or empty list means 32-bit. The flag is
        // computed once, when the class loads.
        boolean arm64_v8a = Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
        is64Bit = arm64_v8a;
    }

    public static EssResult openSession(Context context,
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

    public static EssResult cryptFile(Context context,
                                        String first,
                                        String second,
                                        String third,
                                        String fourth, boolean is_wide) {
        if (is64Bit) {
            return ESSAPI.encryptWithKey(context, first, second, third, fourth, is_wide);
        } else {
            synchronized (ESSAPI.class) {
                return ESSAPI.encryptWithKey(context, first, second, third, fourth, is_wide);
            }
        }
    }

    public static EssResult cryptString(Context context,
                                        String first,
                                        String second,
                                        String third, boolean is_wide) {
        if (is64Bit) {
            return ESSAPI.encrypt2(context, first, second, third, is_wide);
        } else {
            synchronized (ESSAPI.class) {
                return ESSAPI.encrypt2(context, first, second, third, is_wide);
            }
        }
    }
}
