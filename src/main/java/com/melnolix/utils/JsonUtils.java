package com.melnolix.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melnolix.model.BaseModel;

import java.lang.reflect.Type;

/**
 * Gson-based JSON parsing shared by the API layer; pass a TypeToken type or a model class.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T deserialize(String json, Type type) {
        // Gson returns null for null or empty input and throws JsonSyntaxException, a
        // JsonParseException, for malformed JSON.
        return GSON.fromJson(json, type);
    }

    /**
     * Parses a failed reply's body as the common error shape. An empty or non-JSON body, such as a
     * gateway's error page, gives an empty BaseModel, so the caller still gets an error model.
     */
    public static BaseModel deserializeError(String json) {
        try {
            BaseModel model = GSON.fromJson(json, BaseModel.class);
            // An empty body parses to null and falls through to the empty model.
            if (model != null) {
                return model;
            }
        } catch (JsonParseException e) {
            // not JSON: the empty model below
        }
        return new BaseModel();
    }
}
