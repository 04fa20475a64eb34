package com.jalsatro.masterclient.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Description: Gson解析
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * Returns null when the text is not JSON of the given type.
     */
    public static <T> T parseResponse(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtils2.log("json parse failed: " + e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return parseResponse(json, clazz);
    }

    /**
     * The value of one top-level field of a JSON object as text, or null when it is missing,
     * null, or the text is not a JSON object.
     */
    public static String getJsonField(String json, String key) {
        try {
            JsonObject object = gson.fromJson(json, JsonObject.class);
            JsonElement element = object == null ? null : object.get(key);
            if (element == null || element.isJsonNull()) {
                return null;
            }
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        } catch (JsonParseException e) {
            LogUtils2.log("json parse failed: " + e.getMessage());
            return null;
        }
    }
}
