/*
 * Stand-in for the APICloud engine, which no registry serves: its helpers for sizes, colours, paths
 * and images.
 */
package com.uzmap.pkg.uzkit;

import android.app.ActivityThread;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.uzmodule.WidgetInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {
    private static final String ASSET = "file:///android_asset/";

    public static int dipToPix(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** CSS hex colours: #rgb, #rrggbb and #aarrggbb. */
    public static int parseCssColor(String color) {
        if (color.length() == 4) {
            color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                    + color.charAt(3) + color.charAt(3);
        }
        return Color.parseColor(color);
    }

    /**
     * widget:// is the widget's folder in the app's assets, fs:// and cache:// the app's files and
     * cache folders; file:// and plain paths stay as they are.
     */
    public static String makeRealPath(String path, WidgetInfo widget) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("widget://")) {
            return ASSET + "widget/" + path.substring("widget://".length());
        }
        if (path.startsWith("fs://")) {
            return new File(widget.context.getFilesDir(), path.substring("fs://".length())).getPath();
        }
        if (path.startsWith("cache://")) {
            return new File(widget.context.getCacheDir(), path.substring("cache://".length())).getPath();
        }
        return path;
    }

    /** The decoded image, or null when the file can't be decoded. */
    public static Bitmap getLocalImage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static InputStream guessInputStream(String path) throws IOException {
        if (path.startsWith(ASSET)) {
            return ActivityThread.currentApplication().getAssets().open(path.substring(ASSET.length()));
        }
        return new FileInputStream(path);
    }
}
