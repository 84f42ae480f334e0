package com.melnolix.model.user;

import com.melnolix.model.BaseModel;
import com.melnolix.model.coach.Coach;

/**
 * The logged-in user with its session and coach profile; stored as JSON in shared preferences.
 */
public class User extends BaseModel {
    private String id;
    private String cell_phone;
    private String name;
    /**
     * Holds the access token for authenticated calls.
     */
    private Session session;
    private Coach coach;

    public Session getSession() {
        return session;
    }

    public Coach getCoach() {
        return coach;
    }

    /**
     * Replaces the stored coach profile. The User must be saved again for the change to last.
     */
    public void setCoach(Coach coach) {
        this.coach = coach;
    }
}
