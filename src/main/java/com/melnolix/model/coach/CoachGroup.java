package com.melnolix.model.coach;

/**
 * The coach's group: its training field and training cost in yuan.
 */
public class CoachGroup {
    private String field_id;
    /**
     * Whole yuan, and 0 when the key is missing.
     */
    private int training_cost;

    public String getField_id() {
        return field_id;
    }

    public int getTraining_cost() {
        return training_cost;
    }
}
