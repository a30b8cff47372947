/*
 * Manages the edit lock on stored documents, recording on each bean which client id and user hold
 * it. The lock and unlock methods load the bean without its RPages, apply their rules, and write
 * the change through lock. A missing bean counts as locked when checked, but locking or unlocking
 * it just returns null.
 */
package com.drarotro.easycapture.core.facade.bean;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;

/**
 * General facade to save informations from the workflow of a document
 *
 */
public class InvoiceWorkflowFacade {

    private final DocumentBeanDao docDao;

    @Inject
    public InvoiceWorkflowFacade(DocumentBeanDao docDao) {
        this.docDao = docDao;
    }

    public DocumentBean lockForUser(String idBean, OBUser user, String pClientID, boolean forceReinterpret) throws DaoDatabaseException, FacadeRuntimeException {
        DocumentBean bean = this.docDao.getByIdWithoutRPages(idBean);
        if (bean != null) {
            // Re-locking a bean already held by the same client and user passes and rewrites the
            // same holder.
            if (isLocked(bean, pClientID, user, forceReinterpret)) {
                throw new FacadeRuntimeException("Can't lock DocumentBean: " + bean.toString() + " is already lock by another user");
            } else {
                lock(pClientID, user, bean, true);
            }
        }
        return bean;
    }

    public DocumentBean unlockForUser(String idBean, String pClientID, boolean force, OBUser pUser) throws FacadeRuntimeException, DaoDatabaseException {
        DocumentBean bean = null;
        if(idBean != null && !idBean.isEmpty()) {
            bean = this.docDao.getByIdWithoutRPages(idBean);
        }
        
        if (bean != null && bean.isLocked()) {
            // Unlocking is allowed when no client id is recorded, when both the client id and the
            // user id match the caller, or when force is set and the user has FORCE_UNLOCK.
            boolean shouldUnlock = false;
            if (bean.getUserEditingID() == null) {
                shouldUnlock = true;
            } else if (bean.getUserEditingID().equals(pClientID)
                    && (bean.getUserEditingIDUser() != null)
                    && (bean.getUserEditingIDUser().equals(pUser.getId()))) {
                shouldUnlock = true;
            } else if (force && pUser.canMakeAction(ActionRight.ACTION_RIGHT.FORCE_UNLOCK)) {
                shouldUnlock = true;
            }

            if (shouldUnlock) {
                // Unlocking still records the caller as the bean's last editor.
                lock(pClientID, pUser, bean, false);
            }
        }
        return bean;
    }

    /**
     * Lock a bean and update informations
     *
     * @param pClientID
     * @param pUser
     * @param bean
     * @param pLock
     */
    public void lock(String pClientID, OBUser pUser, DocumentBean bean, boolean pLock) {
        bean.setLocked(pLock);
        bean.setUserEditingID(pClientID);
        bean.setUserEditingIDUser(pUser.getId());
        bean.setUserEditingName(pUser.getLogin());
        // Holder fields are written for both lock and unlock, and the save uses the variant
        // without RPages, matching how the beans were loaded.
        docDao.saveWithoutRpage(bean);
    }

    public boolean isLocked(String idBean, String pClientID, OBUser pUser, boolean forceReinterpret) {
        DocumentBean bean = this.docDao.getByIdWithoutRPages(idBean);
        return isLocked(bean, pClientID, pUser, forceReinterpret);
    }

    private boolean isLocked(DocumentBean pBean, String pClientID, OBUser pUser, boolean forceReinterpret) {
        // A bean that could not be found is reported as locked, so callers treat it as
        // unavailable.
        if (pBean == null) {
            return true;
        } else if (pBean.isLocked()) {
            if (!forceReinterpret) {
                // equals is called on the stored ids, so a locked bean must carry both its client
                // id and its user id here.
                if (!pBean.getUserEditingID().equals(pClientID)
                        || !pBean.getUserEditingIDUser().equals(pUser.getId())) {
                    return true;
                }
            } else {
                // With forceReinterpret, only a lock held under the SYSTEM_CAPTURE_SERVER client
                // id counts as free, whoever the user is.
                if (!pBean.getUserEditingID().equals("SYSTEM_CAPTURE_SERVER")) {
                    return true;
                }
            }
        }
        return false;
    }
}
