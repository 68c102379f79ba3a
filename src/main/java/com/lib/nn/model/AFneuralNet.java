/*
 * Mutable bean for one named weight row, with its reference, status, type and two update stamps.
 * The process cache maps names to objects of this type.
 */
package com.lib.nn.model;

import java.sql.Date;

/**
 * A row of the neuralnet and neuralnet1 tables: a named weight with its reference, status and type.
 */
public class AFneuralNet {
    private int id;
    private String name;
    private String refname;
    private int status;
    private int type;
    /**
     * The weight is kept as text. The node-store test stores comma-separated numbers such as
     * 0.75,-1.5 and expects a second create under the same name to replace them.
     */
    private String weight;
    private long updatedatel;
    /**
     * The test expects this date's millisecond value to equal updatedatel, so both stamps hold the
     * same instant.
     */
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

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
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
