package com.melnolix.model.payment;

import java.io.Serializable;

/**
 * One payment stage of an order; paid_at is a UTC ISO time, null or absent while unpaid.
 */
public class PaymentStage implements Serializable {
    private String stage_number;
    private String stage_name;
    /**
     * Whole yuan.
     */
    private int stage_amount;
    /**
     * A null or absent value is the only sign here that the stage is unpaid.
     */
    private String paid_at;

    public String getStage_number() {
        return stage_number;
    }

    public String getStage_name() {
        return stage_name;
    }

    public int getStage_amount() {
        return stage_amount;
    }

    public String getPaid_at() {
        return paid_at;
    }
}
