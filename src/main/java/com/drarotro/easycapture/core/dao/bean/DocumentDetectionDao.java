/*
 * Storage contract for per-page detection records (RPage), each tied to a document bean id and a
 * page number. Pages are read, saved and deleted singly, by bean or in bulk; orphan cleanup
 * consults a DocumentBeanDao, and text search returns ids of beans whose pages contain the text.
 */
package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;

import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

public interface DocumentDetectionDao {
    Iterator<RPage> getById(String id) throws DaoDatabaseException;

    RPage getPageById(String id, int pNumPage) throws DaoDatabaseException;

    void save(RPage rPage) throws DaoDatabaseException;

    void remove(String id) throws DaoDatabaseException;

    void removePage(String id, int pNumPage) throws DaoDatabaseException;

    void removeByBeanID(String beanId) throws DaoDatabaseException;

    int removeDetectionFromDocBean(List<String> docBeanID) throws UnknownHostException;

    int removeOrphan(DocumentBeanDao pDocumentBeanDao) throws UnknownHostException;

    Iterable<String> getDocumentIfContains(final String text) throws DaoDatabaseException;

    Iterable<String> getDocumentIfContains(final String text, final List<String> beanIDs) throws DaoDatabaseException;

    int getMaxRPageCache();

}
