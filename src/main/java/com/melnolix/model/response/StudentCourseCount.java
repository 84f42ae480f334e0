package com.melnolix.model.response;

import com.melnolix.model.BaseModel;

/**
 * Number of classes a student has finished in a phase and course, as a string.
 */
public class StudentCourseCount extends BaseModel {
    /**
     * A string, so parse it before comparing or adding. It is null when the key is missing.
     */
    private String count;

    public String getCount() {
        return count;
    }
}
