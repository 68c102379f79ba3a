/*
 * Mutable bean for one order: its name, type, status, price, amount and update stamp in
 * milliseconds. The transaction test sets only name and price, so the other fields keep their
 * defaults of 0 and null.
 */
package com.cyvelix.model.account;

/**
 * One transaction order, kept as JSON in the compressed arrays of type 40 billing rows.
 */
public class TransationOrderObj {
    private int id;
    private String name;
    private int type;
    private int status;
    /**
     * Price and amount are float, so a value such as 2.5 is held exactly while many decimal
     * fractions are only approximated.
     */
    private float price;
    private float amount;
    private long updatedatel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public long getUpdatedatel() {
        return updatedatel;
    }

    public void setUpdatedatel(long updatedatel) {
        this.updatedatel = updatedatel;
    }
}
