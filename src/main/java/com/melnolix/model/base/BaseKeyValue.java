package com.melnolix.model.base;

/**
 * An id with its display text, as used for license and service types.
 */
public class BaseKeyValue {
    private String id;
    /**
     * Named exactly as the JSON key, because Gson maps fields by name.
     */
    private String readable_name;

    public String getId() {
        return id;
    }

    public String getReadable_name() {
        return readable_name;
    }
}
