/*
 * Generic paged data-access contract: list a skip/limit window, count all, fetch by id, save and
 * remove.
 */
package com.drarotro.easycapture.core.dao.bean;

public interface DaoPages<T> {

	public Iterable<T> listAll(int skip, int limit) throws DaoDatabaseException;

	long countAll() throws DaoDatabaseException;

	T getById(String id) throws DaoDatabaseException;

	void save(T o) throws DaoDatabaseException;

	void remove(T o) throws DaoDatabaseException;

}
