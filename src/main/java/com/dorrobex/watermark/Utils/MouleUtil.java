/*
 * Wraps a module's reply in a JSONObject and passes it to the context's success or error. A
 * failing put is caught, so the reply is still sent.
 */
package com.dorrobex.watermark.Utils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Answers the JS callback: {"status":true} plus the given entries, or {"status":false} with
 * {"msg": message}.
 */
public class MouleUtil {

    public static void succes(UZModuleContext moduleContext) {
        succes(moduleContext, new HashMap<String, Object>(), true);
    }

    /**
     * The status is put after the map is copied, so a "status" entry in values is replaced by
     * true.
     */
    public static void succes(UZModuleContext moduleContext, HashMap<String, Object> values, boolean delete) {
        JSONObject ret = new JSONObject(values);
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, delete);
    }

    public static void error(UZModuleContext moduleContext, String msg) {
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", false);
        JSONObject err = new JSONObject();
        setJSONObject(err, "msg", msg);
        // An error always passes true for delete.
        moduleContext.error(ret, err, true);
    }

    private static void setJSONObject(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            // If put throws, the reply goes out without that key.
            e.printStackTrace();
        }
    }
}
