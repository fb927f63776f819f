package com.obrovio.utils.serializer;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obrovio.core.managers.AMPLogManager;

import java.lang.reflect.Type;

public class JsonHelper {

    /** Null for a "null" document or one that does not fit the type. */
    public static <T> T fromJson(String json, Type type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            AMPLogManager.error("JsonHelper: " + e.getMessage());
            return null;
        }
    }
}
