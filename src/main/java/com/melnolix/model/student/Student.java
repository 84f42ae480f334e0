/*
 * A student record from the server, used both inside schedule events and in student pages. Besides
 * contact and city data, it holds the current course and phase as text, along with the student's
 * orders.
 */
package com.melnolix.model.student;

import com.melnolix.model.BaseModel;
import com.melnolix.model.payment.PurchasedService;

import java.util.ArrayList;

/**
 * A student; reviewed ("0"/"1") is only filled inside schedule events.
 */
public class Student extends BaseModel {
    private String id;
    private String name;
    private String avatar;
    private String cell_phone;
    private String city_id;
    private String current_course;
    /**
     * The phase is text, while ScheduleEvent.getStudent_phase() is an int.
     */
    private String phase;
    /**
     * Holds "0" or "1" as text. Testing with "1".equals(getReviewed()) makes the null seen outside
     * schedule events count as not reviewed.
     */
    private String reviewed;
    /**
     * This is null when the reply omits the key. Each entry is a Serializable order with its own
     * stages.
     */
    private ArrayList<PurchasedService> purchased_services;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCell_phone() {
        return cell_phone;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getCurrent_course() {
        return current_course;
    }

    public String getPhase() {
        return phase;
    }

    public String getReviewed() {
        return reviewed;
    }

    public ArrayList<PurchasedService> getPurchased_services() {
        return purchased_services;
    }
}
