/*
 * Authenticates a login and password in one of two ways: against a locally stored capture user,
 * or, for anyone else, against the configured DMS. When the DMS accepts the credentials, the
 * matching local DMS user record gets its login filled in if blank, gets the password passed to
 * cryptPassword with the shared data cipher, and is saved before being returned. Both methods
 * return null on any failed check.
 */
package com.drarotro.easycapture.core.services.user;

import com.google.inject.Inject;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.users.CaptureUser;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.IDMSService;

public class UserService {
    private final UserDAO userDAO;
    private final IDMSService dmsService;
    private final DMSConfigDAO dmsConfigDAO;
    private final OBCrypto crypto;

    @Inject
    public UserService(UserDAO userDAO, IDMSService dmsService, DMSConfigDAO dmsConfigDAO) {
        this.userDAO = userDAO;
        this.dmsService = dmsService;
        this.dmsConfigDAO = dmsConfigDAO;
        // The cipher is taken from the SharedVariables singleton once, at construction, and reused
        // for every DMS login.
        crypto = SharedVariables.getInstance().getDataCrypto();
    }

    public OBUser getUserFromLoginPassword (String login, String password) {
        if(login == null || password == null) {
            return null;
        }

        OBUser finalUser = userDAO.getUsersFromLogin(login);

        // A missing user and a wrong password both give null, so the caller cannot tell them
        // apart.
        if(finalUser != null && finalUser.checkPassword(password)) {
            return finalUser;
        }
        return null;
    }

    public OBUser checkUserAuthentication(String pLogin, String pMdp) {
        // A null lookup result also takes the DMS path, because null is not a CaptureUser.
        OBUser user = userDAO.getUsersFromLogin(pLogin);
        if(user instanceof CaptureUser) {
            if(user.checkPassword(pMdp)) {
                return user;
            }
        } else {
            DMSConfig dmsConf = dmsConfigDAO.getDMSConfig();
            if(dmsConf == null) {
                return null;
            }
            // The DMS service is configured from the stored config on every call before the
            // credentials are checked. With no stored config there is no DMS login at all.
            dmsService.initDMSConfig(dmsConf);

            DMSUser dmsUser = dmsService.checkUserAuthentification(pLogin, pMdp);
            if(dmsUser != null && dmsUser.getIdDMSUser() != null) {
                // The DMS answer is mapped back to a local record by its DMS id. A DMS user with
                // no local record gets null, and no new record is created.
                DMSUser dmsUserResult = userDAO.getUsersFromIDDMS(dmsUser.getIdDMSUser());

                if(dmsUserResult != null) {
                    if(dmsUserResult.getLogin() == null || dmsUserResult.getLogin().isEmpty()) {
                        dmsUserResult.setLogin(dmsUser.getLogin());
                    }
                    // The password the DMS just accepted is encrypted into the local record before
                    // saving.
                    dmsUserResult.cryptPassword(crypto, pMdp);
                    userDAO.save(dmsUserResult);
                    return dmsUserResult;
                }
            }

        }
        return null;
    }
}
