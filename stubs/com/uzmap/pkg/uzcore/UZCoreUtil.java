/*
 * Stand-in for the APICloud engine, which no registry serves: its colour parsing.
 */
package com.uzmap.pkg.uzcore;

import android.graphics.Color;

public class UZCoreUtil {

    /** Android colour strings; throws IllegalArgumentException on a bad one. */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
