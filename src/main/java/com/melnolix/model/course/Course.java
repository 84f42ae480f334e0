package com.melnolix.model.course;

/**
 * A course of a city; coach_requried (sic, as in the JSON) marks courses taught by a coach.
 */
public class Course {
    private String id;
    private String display_name;
    /**
     * Renaming this field to the correct spelling would stop Gson from filling it, and it would
     * silently stay false.
     */
    private boolean coach_requried;

    public String getId() {
        return id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public boolean isCoach_requried() {
        return coach_requried;
    }
}
