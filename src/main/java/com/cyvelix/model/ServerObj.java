/*
 * Carries a single setting, the cluster prefix, which starts as an empty string rather than null.
 */
package com.cyvelix.model;

/**
 * This server's settings; cluster is the prefix that keeps one cluster's feature rows apart.
 */
public class ServerObj {
    private String cluster = "";

    public String getCluster() {
        return cluster;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }
}
