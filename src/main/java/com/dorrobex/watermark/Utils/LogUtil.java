/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.dorrobex.watermark.Utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "watermark";

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }
}
