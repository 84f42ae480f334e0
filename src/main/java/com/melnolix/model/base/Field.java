package com.melnolix.model.base;

import java.io.Serializable;

/**
 * A training field; Serializable so it can be passed in an Intent.
 */
public class Field implements Serializable {
    /**
     * Every field is a String, so the whole object serializes when put in an Intent.
     */
    private String id;
    /**
     * FieldMapActivity compares this with City.getId() to find the city name.
     */
    private String city_id;
    private String name;
    private String section;
    private String street;

    public String getId() {
        return id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getName() {
        return name;
    }

    public String getSection() {
        return section;
    }

    public String getStreet() {
        return street;
    }
}
