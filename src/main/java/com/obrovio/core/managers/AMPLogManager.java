package com.obrovio.core.managers;

import android.util.Log;

public class AMPLogManager {

    public static void error(String text) {
        Log.e("AMP", text);
    }
}
