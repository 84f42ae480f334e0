/*
 * One scheduled class as sent by the server, listed page by page in ScheduleEventList. It carries
 * the time window, the course id, the phase, seat and booking counts, the registered students and
 * the coach.
 */
package com.melnolix.model.coach;

import com.melnolix.model.BaseModel;
import com.melnolix.model.student.Student;

import java.util.ArrayList;

/**
 * A scheduled class; times are local "yyyy-MM-dd HH:mm:ss" and service_type holds the course id.
 */
public class ScheduleEvent extends BaseModel {
    private String id;
    private String start_time;
    private String end_time;
    private String service_type;
    /**
     * The phase is an int here while Student.getPhase() is a string, so convert one side before
     * comparing them.
     */
    private int student_phase;
    /**
     * The three counts are plain ints, so they read as 0 when the reply leaves them out.
     */
    private int max_st_count;
    private int registered_st_count;
    private int reviewed_st_count;
    /**
     * Only students inside a schedule event have their reviewed flag filled.
     */
    private ArrayList<Student> registered_students;
    private Coach coach;

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getService_type() {
        return service_type;
    }

    public int getStudent_phase() {
        return student_phase;
    }

    public int getMax_st_count() {
        return max_st_count;
    }

    public int getRegistered_st_count() {
        return registered_st_count;
    }

    public int getReviewed_st_count() {
        return reviewed_st_count;
    }

    public ArrayList<Student> getRegistered_students() {
        return registered_students;
    }

    public Coach getCoach() {
        return coach;
    }
}
