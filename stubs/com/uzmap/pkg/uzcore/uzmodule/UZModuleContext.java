/*
 * Stand-in for the APICloud engine, which no registry serves: one JS call of a module method, made
 * by the host from the call's JSON params and its callback.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

    /** The page's JS callback function(ret, err); delete false keeps it for more answers. */
    public interface Callback {
        void answer(JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject params;
    private final Callback callback;

    public UZModuleContext(JSONObject params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    /** An empty string when absent. */
    public String optString(String key) {
        return params.optString(key);
    }

    public String optString(String key, String defaultValue) {
        return params.optString(key, defaultValue);
    }

    public int optInt(String key) {
        return params.optInt(key);
    }

    public int optInt(String key, int defaultValue) {
        return params.optInt(key, defaultValue);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        return params.optBoolean(key, defaultValue);
    }

    public JSONObject optJSONObject(String key) {
        return params.optJSONObject(key);
    }

    public void success(JSONObject ret, boolean delete) {
        callback.answer(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback.answer(ret, err, delete);
    }
}
