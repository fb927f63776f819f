package com.obrovio.core.plugins;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * Base of the app's scanner plugin.
 */
public class PGScannerPlugin extends BasePlugin {

    protected JSONArray getJsonArray(List<?> list) throws JSONException {
        return new JSONArray(new Gson().toJson(list));
    }
}
