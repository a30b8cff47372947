/*
 * A keyword linked to a template, carrying its template ID and document type.
 */
package com.drarotro.easycapture.core.model.part.keyword.interfaces;

public interface ITemplateKeyword extends IKeyword {
	String getTemplateID();
	void setTemplateID(String pID);
	String getDocumentType();
	void setDocumentType(String pType);
}
