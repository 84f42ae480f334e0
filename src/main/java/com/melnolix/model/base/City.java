/*
 * Holds one city's entry from the constants data: its id and name, its fixed fee items, and the
 * courses and student phases offered there. Only getters exist, so every value comes from
 * deserialization.
 */
package com.melnolix.model.base;

import com.melnolix.model.course.Course;
import com.melnolix.model.student.StudentPhase;

import java.util.ArrayList;

/**
 * A city with its fixed fees, courses and student phases.
 */
public class City {
    private String id;
    private String name;
    /**
     * Field names mirror the snake_case keys of the data, so renaming a field stops it from being
     * filled.
     */
    private ArrayList<CostItem> fixed_cost_itemizer;
    private ArrayList<Course> courses;
    private ArrayList<StudentPhase> student_phases;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CostItem> getFixed_cost_itemizer() {
        return fixed_cost_itemizer;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public ArrayList<StudentPhase> getStudent_phases() {
        return student_phases;
    }
}
