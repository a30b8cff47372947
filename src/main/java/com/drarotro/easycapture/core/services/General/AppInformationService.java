/*
 * Wraps the application-information DAO: it reads the stored record, sets a default document type
 * only when none exists yet, and forwards direct default-type changes to the DAO.
 */
package com.drarotro.easycapture.core.services.General;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.model.general.AppInformation;

public class AppInformationService {
    private final AppInformationDAO appInformationDAO;

    @Inject
    public AppInformationService(AppInformationDAO pAppInformationDAO) {
        this.appInformationDAO = pAppInformationDAO;
    }

    /**
     * Only a null or empty current value is replaced, so a type already chosen is kept; if the DAO
     * returns no record, nothing is created or saved.
     */
    public void setInitialDefaultDocType(String docType) {
        AppInformation app = this.appInformationDAO.getAppInformation();
        if(app!=null && (app.getDefaultDocumentType()==null || app.getDefaultDocumentType().isEmpty())) {
            app.setDefaultDocumentType(docType);
            this.appInformationDAO.save(app);

        }
    }
    
    public void changeDefaultDocType(String id) {
        this.appInformationDAO.changeDefaultDocType(id);
    }

    public AppInformation getAppInformation() {
        return this.appInformationDAO.getAppInformation();
    }
}
