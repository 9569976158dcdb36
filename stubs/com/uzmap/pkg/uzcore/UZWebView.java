/*
 * Stand-in for the APICloud engine, which no registry serves: the web view that the host makes for
 * a page. It holds that page's Activity.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZWebView {
    private final Activity activity;

    public UZWebView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
