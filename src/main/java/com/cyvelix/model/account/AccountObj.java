/*
 * Pairs an account id with its customer id. The billing tests build these to tag each row with
 * both ids.
 */
package com.cyvelix.model.account;

/**
 * An account: its id and the customer it belongs to.
 */
public class AccountObj {
    private int id;
    private int customerid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCustomerid() {
        return customerid;
    }

    public void setCustomerid(int customerid) {
        this.customerid = customerid;
    }
}
