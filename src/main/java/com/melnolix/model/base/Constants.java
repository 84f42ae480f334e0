/*
 * Top-level shape of the bundled constants data, read through getters only. FieldMapActivity finds
 * a city name by matching a field's city_id against getCities().
 */
package com.melnolix.model.base;

import java.util.ArrayList;

/**
 * App constants shipped in res/raw/constants.json.
 */
public class Constants {
    private ArrayList<City> cities;
    private ArrayList<Field> fields;
    /**
     * License and service types share BaseKeyValue's shape of an id plus display text.
     */
    private ArrayList<BaseKeyValue> license_types;
    private ArrayList<BaseKeyValue> service_types;

    public ArrayList<City> getCities() {
        return cities;
    }

    public ArrayList<Field> getFields() {
        return fields;
    }

    public ArrayList<BaseKeyValue> getLicense_types() {
        return license_types;
    }

    public ArrayList<BaseKeyValue> getService_types() {
        return service_types;
    }
}
