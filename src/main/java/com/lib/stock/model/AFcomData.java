/*
 * Mutable bean for one comdata-table row. AFcpData reuses the same fields for any table with these
 * columns.
 */
package com.lib.stock.model;

import java.sql.Date;

/**
 * A row of the comdata table.
 */
public class AFcomData {
    private int id;
    private String name;
    private String refname;
    private int status;
    /**
     * The row's own type. The test filters rows by name together with this value.
     */
    private int type;
    /**
     * The node-store test expects this column to hold the JSON of a ComDataObj, written exactly as
     * it was stored. The id and type inside that JSON can stay 0, while this row's id and type are
     * set separately.
     */
    private String data;
    /**
     * The test deletes rows of one name whose stamp is older than a given value, using this field.
     */
    private long updatedatel;
    private Date updatedatedisplay;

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

    public String getRefname() {
        return refname;
    }

    public void setRefname(String refname) {
        this.refname = refname;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getUpdatedatel() {
        return updatedatel;
    }

    public void setUpdatedatel(long updatedatel) {
        this.updatedatel = updatedatel;
    }

    public Date getUpdatedatedisplay() {
        return updatedatedisplay;
    }

    public void setUpdatedatedisplay(Date updatedatedisplay) {
        this.updatedatedisplay = updatedatedisplay;
    }
}
