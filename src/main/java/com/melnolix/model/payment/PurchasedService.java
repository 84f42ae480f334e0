/*
 * A student's order as sent by the server. It is Serializable together with its PaymentStage list,
 * so the whole order can travel inside an Intent or Bundle. Amounts are whole yuan, and
 * payment_stages splits the order into stages.
 */
package com.melnolix.model.payment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A student's order; amounts are in yuan and paid_at is a UTC ISO time.
 */
public class PurchasedService implements Serializable {
    private String paid_at;
    private String order_no;
    /**
     * The three amounts arrive separately and nothing here derives one from the others. For
     * example, a total of 5000 with 2000 paid shows unpaid 3000 only if the server sends 3000.
     */
    private int total_amount;
    private int paid_amount;
    private int unpaid_amount;
    /**
     * This is a string, like each stage's stage_number, so compare with equals rather than ==.
     */
    private String current_payment_stage;
    private ArrayList<PaymentStage> payment_stages;

    public String getPaid_at() {
        return paid_at;
    }

    public String getOrder_no() {
        return order_no;
    }

    public int getTotal_amount() {
        return total_amount;
    }

    public int getPaid_amount() {
        return paid_amount;
    }

    public int getUnpaid_amount() {
        return unpaid_amount;
    }

    public String getCurrent_payment_stage() {
        return current_payment_stage;
    }

    public ArrayList<PaymentStage> getPayment_stages() {
        return payment_stages;
    }
}
