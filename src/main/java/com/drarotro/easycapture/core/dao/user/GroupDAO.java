/*
 * Persistence contract for Group records: save one, remove one by its id string, and list all of
 * them.
 */
package com.drarotro.easycapture.core.dao.user;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.model.users.Group;

public interface GroupDAO {
    public void save(Group pUser) throws DaoDatabaseException;
    public void remove(String idGroup) throws DaoDatabaseException;
    public Iterable<Group> getGroups() throws DaoDatabaseException;
}
