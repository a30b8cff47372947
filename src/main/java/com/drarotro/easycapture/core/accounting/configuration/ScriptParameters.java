/*
 * Holds the context handed to scripts: the third party, buyer, index infos, invoice id, user,
 * document state, beanID, idDMS, template and document type. Each field is a plain reference or
 * value with a getter and setter, and no setter checks what it receives. The no-arg constructor
 * leaves everything null and the invoice id 0. The copy constructor makes a shallow copy, and a
 * subclass can extend the set, as ScriptLabelParameters does.
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

public class ScriptParameters {

    private ThirdPart thirdPart;
    private Buyer buyer;
    private List<AIndexInfo> indexInfos;
    private long idInvoice;
    private OBUser user;
    private DocumentState documentState;
    private String beanID;
    private String idDMS;
    private Template template;
    private DocumentType documentType;


    public ScriptParameters()
    {
        thirdPart = null;
        buyer = null;
        indexInfos = null;
        idInvoice = 0 ;
        user = null;
        documentState =null;
        beanID = null;
        idDMS = null;
        template = null;
        documentType = null;
    }

    /**
     * Makes a shallow copy: the other object's references, including its indexInfos list, are
     * shared, so changing that list through either object affects both. Fields are read through
     * the getters, so a subclass override such as ScriptLabelParameters.getTemplate supplies the
     * template copied here.
     */
    public ScriptParameters(ScriptParameters pOther)
    {
        this.thirdPart = pOther.getThirdPart();
        this.buyer = pOther.getBuyer();
        this.indexInfos = pOther.getIndexInfos();
        this.idInvoice = pOther.getIdInvoice();
        this.user = pOther.getUser();
        this.documentState = pOther.getDocumentState();
        this.beanID = pOther.getBeanID();
        this.idDMS = pOther.getIdDMS();
        this.template = pOther.getTemplate();
        this.documentType = pOther.getDocumentType();
    }

    public String getBeanID() {
        return beanID;
    }

    public void setBeanID(String beanID) {
        this.beanID = beanID;
    }

    public String getIdDMS() {
        return idDMS;
    }

    public void setIdDMS(String idDMS) {
        this.idDMS = idDMS;
    }

    public ThirdPart getThirdPart() {
        return thirdPart;
    }

    public void setThirdPart(ThirdPart thirdPart) {
        this.thirdPart = thirdPart;
    }

    public Buyer getBuyer() {
        return buyer;
    }

    public void setBuyer(Buyer buyer) {
        this.buyer = buyer;
    }

    public List<AIndexInfo> getIndexInfos() {
        return indexInfos;
    }

    public void setIndexInfos(List<AIndexInfo> indexInfos) {
        this.indexInfos = indexInfos;
    }

    public long getIdInvoice() {
        return idInvoice;
    }

    public void setIdInvoice(long idInvoice) {
        this.idInvoice = idInvoice;
    }

    public OBUser getUser() {
        return user;
    }

    public void setUser(OBUser user) {
        this.user = user;
    }

    public DocumentState getDocumentState() {
        return documentState;
    }

    /**
     * Gives the state's name(), or an empty string when no state is set, so callers can build text
     * without a null check.
     */
    public String getDocumentStateName()
    {
        return documentState != null ? documentState.name() : "";
    }

    public void setDocumentState(DocumentState documentState) {
        this.documentState = documentState;
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

}
