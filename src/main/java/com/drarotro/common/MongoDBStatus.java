package com.drarotro.common;

/**
 * Whether the MongoDB server of the application can be used.
 */
public enum MongoDBStatus {
    AVAILABLE,
    NOT_AVAILABLE
}
