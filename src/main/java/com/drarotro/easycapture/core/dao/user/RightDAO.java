/*
 * Persistence contract for Right records, offering only saving one and listing all, with no
 * removal or lookup.
 */
package com.drarotro.easycapture.core.dao.user;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.model.users.Rights.Right;

public interface RightDAO {
    public void save(Right pUser) throws DaoDatabaseException;
    public Iterable<Right> getRights() throws DaoDatabaseException;
}
