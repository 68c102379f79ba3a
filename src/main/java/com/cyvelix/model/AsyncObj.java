/*
 * A plain mutable bean of getter and setter pairs with no checks. Its fields match the columns
 * that ServiceRemoteDBnndata.getRows requires of every row, with data as the text column.
 */
package com.cyvelix.model;

/**
 * An async object kept compressed in a comdata row; data holds the caller's payload.
 */
public class AsyncObj {
    private int id;
    private String name;
    private int status;
    private int type;
    private String refname;
    private long updatedatel;
    /**
     * Kept and returned exactly as given; nothing here compresses or decodes it.
     */
    private String data;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
