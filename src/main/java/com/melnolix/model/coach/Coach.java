/*
 * A coach profile read from server replies. It carries BaseModel's code, message and success flag
 * alongside the profile fields. Only getters exist, so all values come from deserialization.
 */
package com.melnolix.model.coach;

import com.melnolix.model.BaseModel;

import java.util.List;

/**
 * A coach profile; the student counts arrive as strings.
 */
public class Coach extends BaseModel {
    private String id;
    private String name;
    private String bio;
    private String avatar;
    private List<String> images;
    private String city_id;
    private String license_type;
    private String service_type;
    private String consultant;
    /**
     * Both counts are text, not numbers; parse them before doing arithmetic, and expect
     * Integer.parseInt to throw on null, empty or non-numeric values.
     */
    private String active_student_count;
    private String total_student_count;
    /**
     * Holds the coach's training field id and training cost in yuan; it stays null if the reply
     * has no coach_group key.
     */
    private CoachGroup coach_group;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBio() {
        return bio;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<String> getImages() {
        return images;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getLicense_type() {
        return license_type;
    }

    public String getService_type() {
        return service_type;
    }

    public String getConsultant() {
        return consultant;
    }

    public String getActive_student_count() {
        return active_student_count;
    }

    public String getTotal_student_count() {
        return total_student_count;
    }

    public CoachGroup getCoach_group() {
        return coach_group;
    }
}
