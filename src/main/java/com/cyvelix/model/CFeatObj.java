/*
 * Holds one named numeric feature as a mutable bean. Nothing here checks the name or the value,
 * and an unset value stays 0.0.
 */
package com.cyvelix.model;

/**
 * A single feature: a name and its value.
 */
public class CFeatObj {
    private String name;
    private double value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
