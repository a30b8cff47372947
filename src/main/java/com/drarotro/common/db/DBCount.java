package com.drarotro.common.db;

/**
 * Result of an aggregation counting documents by an id (e.g. the entries of a buyer).
 */
public class DBCount {

    private String id;
    private long nbCount;

    public String getId() {
        return id;
    }

    public long getNbCount() {
        return nbCount;
    }
}
