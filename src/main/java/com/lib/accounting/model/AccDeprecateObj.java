/*
 * Mutable bean for the details of a depreciation entry. The billing test saves one to text, parses
 * it back and expects orgAmount to survive.
 */
package com.lib.accounting.model;

/**
 * The data of a depreciation entry: its text, monthly cost, rate, year count and original amount.
 */
public class AccDeprecateObj {
    private String data;
    /**
     * In the test, a rate-based entry reads back with monCost 0 and rate 0.2, and a yearly entry
     * with rate 0 and monCost 10. Each entry sets only one of the two.
     */
    private float monCost;
    private float rate;
    private int yearCnt;
    private float orgAmount;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public float getMonCost() {
        return monCost;
    }

    public void setMonCost(float monCost) {
        this.monCost = monCost;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public int getYearCnt() {
        return yearCnt;
    }

    public void setYearCnt(int yearCnt) {
        this.yearCnt = yearCnt;
    }

    public float getOrgAmount() {
        return orgAmount;
    }

    public void setOrgAmount(float orgAmount) {
        this.orgAmount = orgAmount;
    }
}
