/*
 * Mutable one-field bean. Its single refname string is what gets written to JSON and read back.
 */
package com.lib.stock.model;

/**
 * The reference a neural-net row points to, written as JSON into its refname column.
 */
public class ReferNameData {
    private String refname;

    public String getRefname() {
        return refname;
    }

    public void setRefname(String refname) {
        this.refname = refname;
    }
}
