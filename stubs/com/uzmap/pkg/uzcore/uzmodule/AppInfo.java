/*
 * Stand-in for the APICloud engine, which no registry serves: what the host tells an
 * ApplicationDelegate of the app. No module reads it.
 */
package com.uzmap.pkg.uzcore.uzmodule;

public class AppInfo {
}
