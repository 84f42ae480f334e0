package com.melnolix.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson-based JSON parsing shared by the API layer; pass a TypeToken type or a model class.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T deserialize(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
