/*
 * Abstract parent for export templates. Its JsonSubTypes list maps each value of the existing type
 * property to one concrete class. For example, a stored document whose type is
 * AccountingExportTemplateTxtCSV is read back as that class. The constructor only forwards to
 * AccountingConnectorTemplate, which keeps the id, name, default flag, type and crypted flag.
 */
package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.template.AccountingConnectorTemplate;
import com.drarotro.easycapture.core.accounting.template.export.sage.AccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.accounting.template.export.sage.AccountingExportTemplateSageOMC;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = AccountingExportTemplateTxtCSV.class, name = AccountingExportTemplateTxtCSV.TYPE),
        @JsonSubTypes.Type(value = AccountingExportTemplateSageOM.class, name = "AccountingExportTemplateSageOM"),
        @JsonSubTypes.Type(value = AccountingExportTemplateSageOMC.class, name = "AccountingExportTemplateSageOMC"),
        @JsonSubTypes.Type(value = AccountingExportTemplateScript.class, name = AccountingExportTemplateScript.TYPE),
})
@SuppressWarnings("UnusedDeclaration")
public abstract class AccountingExportTemplate extends AccountingConnectorTemplate {

    @JsonCreator
    public AccountingExportTemplate(@JsonProperty("Id") String id, @JsonProperty("name") String name, @JsonProperty("templateDefault") boolean templateDefault, @JsonProperty("type") String type, @JsonProperty("crypted") boolean pCrypted){
        super(id,name,templateDefault,type, pCrypted );
    }

   // Takes a document type id and returns a boolean. The script and text/CSV subclasses both
   // return false and change nothing.
   public abstract boolean removeDocumentType(String pDocumentTypeID);
}
