/*
 * Stand-in for the APICloud engine, which no registry serves: the widget (the app's pages) that a
 * module serves. Its pages lie in the app's assets under widget/, its files in the app's folders.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

public class WidgetInfo {
    public final Context context;

    public WidgetInfo(Context context) {
        this.context = context;
    }
}
