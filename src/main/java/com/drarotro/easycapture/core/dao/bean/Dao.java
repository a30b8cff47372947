/*
 * Generic CRUD contract for one entity type, keyed by string ids.
 */
package com.drarotro.easycapture.core.dao.bean;

public interface Dao<T> {
    Iterable<T> getAll();
    T getById(String id);
    void add(T object);
    void update(T object);
    void delete(T object);
}
