/*
 * Mutable bean mapped to one billing-table row. The test reads it from a JSON dump and builds its
 * insert statement from the getters in declaration order, so that order matches the columns the
 * statement fills.
 */
package com.lib.billing.model;

import java.sql.Date;

/**
 * A row of the billing table.
 */
public class BillingObj {
    private int id;
    private int customerid;
    private int accountid;
    private String name;
    /**
     * The test reads billing rows as type 10 and accounting rows as type 20 from this same table.
     */
    private int type;
    private int status;
    /**
     * For depreciation entries, the test expects the year count here.
     */
    private int substatus;
    /**
     * For a double entry, the test expects the debit row to carry the amount in payment and the
     * credit row to carry it in balance, with 0 in the other field.
     */
    private float payment;
    private float balance;
    /**
     * For billing rows, the test expects a double quote to read back as '#' and an apostrophe as
     * '|'.
     */
    private String data;
    /**
     * java.sql.Date, whose string form shows the day only. The test expects it to match new
     * java.sql.Date(updatedatel).
     */
    private Date updatedatedisplay;
    /**
     * Milliseconds since the epoch. The time-range queries and removals in the test match on this
     * value and include both ends.
     */
    private long updatedatel;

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

    public int getAccountid() {
        return accountid;
    }

    public void setAccountid(int accountid) {
        this.accountid = accountid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSubstatus() {
        return substatus;
    }

    public void setSubstatus(int substatus) {
        this.substatus = substatus;
    }

    public float getPayment() {
        return payment;
    }

    public void setPayment(float payment) {
        this.payment = payment;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Date getUpdatedatedisplay() {
        return updatedatedisplay;
    }

    public void setUpdatedatedisplay(Date updatedatedisplay) {
        this.updatedatedisplay = updatedatedisplay;
    }

    public long getUpdatedatel() {
        return updatedatel;
    }

    public void setUpdatedatel(long updatedatel) {
        this.updatedatel = updatedatel;
    }
}
