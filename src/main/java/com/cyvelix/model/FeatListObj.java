/*
 * Describes a named, typed feature list, with its reference name and last-update stamp in
 * milliseconds, as a mutable bean that a JSON mapper can fill through its getters and setters.
 */
package com.cyvelix.model;

import java.util.ArrayList;

/**
 * A feature list kept compressed in a comdata row. featL is raw: read back from JSON it holds plain maps.
 */
public class FeatListObj {
    private int id;
    private String name;
    private int type;
    private String refname;
    private long updatedatel;
    /**
     * The list is a raw ArrayList, so the mapper fills it with whatever element type it builds.
     * Callers that want CFeatObj elements must convert each entry, because a cast on a map element
     * fails at run time.
     */
    private ArrayList featL;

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

    public ArrayList getFeatL() {
        return featL;
    }

    public void setFeatL(ArrayList featL) {
        this.featL = featL;
    }
}
