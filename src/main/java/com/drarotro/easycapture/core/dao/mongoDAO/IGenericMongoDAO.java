/*
 * Declares the basic operations every DAO in this layer shares: saving, fetching one, all or by
 * id, deleting by id, and counting.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;

public interface IGenericMongoDAO<T> {

    void save(T object) throws DaoDatabaseException;

    T getOne() throws DaoDatabaseException;

    Iterable<T> getAll() throws DaoDatabaseException;

    T getByID(String pID) throws DaoDatabaseException;

    boolean delete(String pID) throws DaoDatabaseException;

    long count();
}
