package com.melnolix.model.student;

/**
 * A learning phase of a city, such as 新手.
 */
public class StudentPhase {
    /**
     * Store and compare the id. display_name is only for showing.
     */
    private String id;
    private String display_name;

    public String getId() {
        return id;
    }

    public String getDisplay_name() {
        return display_name;
    }
}
