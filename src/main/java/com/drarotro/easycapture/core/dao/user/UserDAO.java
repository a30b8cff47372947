/*
 * Persistence contract for user records, with lookups by group id, login, record id and DMS id,
 * plus deletion and a query for DMS users that lack some fields.
 */
package com.drarotro.easycapture.core.dao.user;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;

public interface UserDAO {
    public void save(OBUser pUser) throws DaoDatabaseException;
    public Iterable<OBUser> getUsersInGroup(String idGroup) throws DaoDatabaseException;
    public Iterable<OBUser> getUsers() throws DaoDatabaseException;
    public OBUser getUsersFromLogin(String login) throws DaoDatabaseException;
    public OBUser getUserByID(String pID) throws DaoDatabaseException;
    public boolean deleteUser(String pID) throws DaoDatabaseException;

    /**
     * Unlike the other methods, the two DMS queries declare no checked exception.
     */
    public Iterable<DMSUser> getDMSUserWithoutIdUserOrFullName();
    public DMSUser getUsersFromIDDMS(String pIDDMS);
}
