/*
 * Mutable bean that ServiceCyveLix.getComData fills from JSON. The node-store test expects its
 * serialized form to list id, type, refname, updatedatel and data in that order, with unset fields
 * written as 0 or null.
 */
package com.lib.nn.model;

/**
 * A JSON bean stored in a comdata row; data holds the caller's payload.
 */
public class ComDataObj {
    private int id;
    private int type;
    private String refname;
    private long updatedatel;
    private String data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRefname() {
        return refname;
    }

    public void setRefname(String refname) {
        this.refname = refname;
    }

    public long getUpdatedatel() {
        return updatedatel;
    }

    public void setUpdatedatel(long updatedatel) {
        this.updatedatel = updatedatel;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
