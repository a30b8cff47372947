package com.drarotro.easycapture.core.dao.general;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.general.AppInformation;

/**
 * DAO for {@link AppInformation}, the single document of the application's general information.
 */
public interface AppInformationDAO extends IGenericMongoDAO<AppInformation> {

	/**
	 * Get the application information. If none exists, create and save a default one.
	 */
	AppInformation getAppInformation();

	/**
	 * Change the default document type of the application.
	 *
	 * @param idDocType id of the new default document type
	 */
	void changeDefaultDocType(String idDocType);
}
