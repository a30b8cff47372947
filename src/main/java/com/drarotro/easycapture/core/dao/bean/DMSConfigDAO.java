package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.model.output.dms.DMSConfig;

/**
 * Persistence for the DMS configuration. Call cleanDocType when a document type is removed, so
 * that no entry still refers to that type.
 */
public interface DMSConfigDAO {
    /**
     * Retrieve the DMS configuration.
     *
     * @return DMS configuration
     */
    DMSConfig getDMSConfig();

    /**
     * Save the DMSConfig
     *
     * @param pDmsConfig DMS Config
     * @return true if Save OK
     */
    boolean save(DMSConfig pDmsConfig);

    /**
     * Remove every entry of the DMS Config collection
     *
     * @return true if something was removed
     */
    boolean clean();

    /**
     * Clean DMS Config Collection when removing document type
     *
     * @param idDocType id of the removed document type
     */
    void cleanDocType(final String idDocType);
}
