package com.melnolix.model.base;

/**
 * One fixed fee of a city; amount is in yuan.
 */
public class CostItem {
    private String name;
    /**
     * Whole yuan. It is 0 when the key is missing and is formatted by Util.getMoneyYuan in the fee
     * dialog.
     */
    private int amount;

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }
}
