/*
 * Manages document types through a two-phase deletion, creation and update, and lookups. delete()
 * claims the progression indicator inherited from ProgressionIndicatorService, removes the type
 * from export templates, and estimates the number of steps. It then sends a DeleteDocType message
 * to an actor and returns. deleteAsync() removes the type from buyers, the DMS, the accounting
 * configuration, generic and associated templates and keywords, deletes the record, and advances
 * the indicator after each counted step. The indicator stays in use between the two phases. save()
 * seeds related records only when a type is created, and the read methods delegate to the DAOs.
 */
package com.drarotro.easycapture.core.services.document;

import akka.actor.ActorRef;
import akka.pattern.Patterns;

import com.google.inject.Inject;
import com.mongodb.DBObject;
import com.drarotro.common.request.OBRequestInfo;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.ProgressionIndicator;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.actors.messages.DocTypeMessage;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateDao;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.bson.types.ObjectId;

/**
 * Both deletion phases share one indicator, obtained through getProgressionIndicator(). A delete
 * started here blocks another until the indicator is released again.
 */
public class DocumentTypeService extends ProgressionIndicatorService {

    private final DocumentTypeDAO documentTypeDAO;
    private final BuyerDAO buyerDAO;
    private final AssociatedTemplateDAO associatedTemplateDAO;
    private final ThirdPartDAO thirdPartDAO;
    private final TemplateKeywordDAO templateKeywordDAO;
    private final TemplateDao templateDao;
    private final AppInformationDAO appInformationDAO;
    private final GeneralAccountingConfigurationDAO generalAccountingConfigurationDAO;
    private final IDMSService idmsService;
    /**
     * Target of the DeleteDocType message sent at the end of delete(). Akka delivers it
     * asynchronously, so the second phase runs apart from the caller.
     */
    private final ActorRef asyncActor;
    private final LogService logService;
    private final AccountingTemplateExportDAO templateExportDAO;
    private final MessagesI18n messageI18n;

    @Inject
    public DocumentTypeService(DocumentTypeDAO documentTypeDAO, AppInformationDAO appInformationDAO, BuyerDAO buyerDAO, AssociatedTemplateDAO associatedTemplateDAO,
                               ThirdPartDAO thirdPartDAO, TemplateDao templateDao, TemplateKeywordDAO templateKeywordDAO,
                               GeneralAccountingConfigurationDAO generalAccountingConfigurationDAO, IDMSService idmsService, LogService logService,
                               AccountingTemplateExportDAO pAccountingTemplateExportDAO, MessagesI18n messageI18n,
                               @Named("DocTypeProgressionIndicator") ProgressionIndicator progressionIndicator, @Named("DocTypeActor") ActorRef pDocTypeActor) {
        super(progressionIndicator);
        this.documentTypeDAO = documentTypeDAO;
        this.appInformationDAO = appInformationDAO;
        this.associatedTemplateDAO = associatedTemplateDAO;
        this.generalAccountingConfigurationDAO = generalAccountingConfigurationDAO;
        this.buyerDAO = buyerDAO;
        this.idmsService = idmsService;
        this.thirdPartDAO = thirdPartDAO;
        this.templateDao = templateDao;
        this.asyncActor = pDocTypeActor;
        this.templateKeywordDAO = templateKeywordDAO;
        this.logService = logService;
        this.messageI18n = messageI18n;
        this.templateExportDAO = pAccountingTemplateExportDAO;
    }

    /**
     * Throws OBAlreadyProcessingException when start() returns false. On normal return the
     * indicator is left running, because only a RuntimeException terminates it here.
     */
    public void delete(final String id, final OBRequestInfo requestInfo) throws OBAlreadyProcessingException {

        if(!this.getProgressionIndicator().start()){

            throw new OBAlreadyProcessingException("Already processing docType change");
        }
        try {

        // Export templates are cleaned synchronously, before the asynchronous work is queued.
        this.templateExportDAO.removeDocumentTypeFromExportTemplates(id);

        Iterable<Template> templates = this.templateDao.getGenericIndexesTemplatesByType(Collections.singletonList(id));

        Iterable<DBObject> dbObjects = this.associatedTemplateDAO.countTemplatesByDocumentTypeAndParentIDDistinct(id);
        // The base of 2 covers the two fixed incrementCurrent calls in deleteAsync, after the
        // buyer removal and after the DMS cleanup.
        long countUpdate = 2;

        // Each result is one group whose _id map holds documentType and parentID, with a count. A
        // group whose parentID matches a generic template's parentID adds 1, and any other group
        // adds its count. Example: a generic-matched group with count 3 and another group with
        // count 4 give 2 + 1 + 4 = 7.
        for(DBObject dbObject: dbObjects){
            // Unchecked cast that relies on _id being a map of strings.
            Map<String, String> dbObjectID = (Map<String, String>) dbObject.get("_id");
            if(id.equals(dbObjectID.get("documentType"))){
                boolean genericT = false;
                for(Template t: templates){
                    if(t.getParentID().equals(dbObjectID.get("parentID"))){
                        genericT = true;
                        break;
                    }
                }
                if(genericT) countUpdate++;
                else {
                    // The store may return the count as Long or Integer, and any other type adds
                    // nothing.
                    if(dbObject.get("count") instanceof Long) countUpdate+= (Long) dbObject.get("count");
                    if(dbObject.get("count") instanceof Integer) countUpdate+= (Integer) dbObject.get("count");
                }
            }
        }

        // The user, maximum and status are all set before the message is sent, so progress is in
        // place when the second phase starts.
        this.getProgressionIndicator().setTokenUserID(requestInfo);
        this.getProgressionIndicator().setMaxItems(countUpdate);
        this.getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        // The future returned by ask, with its 1000 ms timeout, is discarded. delete() therefore
        // neither waits for the deletion nor sees whether it failed.
        Patterns.ask(this.asyncActor, new DocTypeMessage.DeleteDocType(id, requestInfo.getUser()), 1000L);
        } catch (RuntimeException e) {
            this.getProgressionIndicator().terminate();
            throw e;
        }
    }

    /**
     * Second phase of a deletion. A null, empty or unknown id ends the indicator without changing
     * anything.
     */
    public void deleteAsync(final String id, final OBUser dUser) {
        if (id==null || id.isEmpty()){
            this.getProgressionIndicator().terminate();
            return;
        }


        try {
        DocumentType docType = documentTypeDAO.getByID(id);

        if(docType == null){
            this.getProgressionIndicator().terminate();
            return;
        }

        AppInformation appInformation = this.appInformationDAO.getAppInformation();
        // If this type is the application default, the default is cleared before the type
        // disappears.
        if(appInformation != null && id.equals(appInformation.getDefaultDocumentType())){
            appInformation.setDefaultDocumentType(null);
            this.appInformationDAO.save(appInformation);
        }


        //suppression dans les sociétés
        buyerDAO.removeDocTypes(id);

        // First of the two fixed steps counted in the base value of 2.
        this.getProgressionIndicator().incrementCurrent();
        this.idmsService.cleanDocType(id);

        // Second fixed step, after the DMS cleanup.
        this.getProgressionIndicator().incrementCurrent();

        // Suppression de la config comptable associée
        GeneralAccountingConfiguration generalAccountingConfiguration = this.generalAccountingConfigurationDAO.getOne();
        // The accounting configuration is optional, and when it is absent this step is skipped.
        if (generalAccountingConfiguration != null) {
            generalAccountingConfiguration.removeAccountingType(docType.getId());
            this.generalAccountingConfigurationDAO.save(generalAccountingConfiguration);
        }

        // Suppression des templates indexes du type générales
        Iterable<Template> templates = this.templateDao.getGenericIndexesTemplatesByType(Collections.singletonList(id));
        // For each generic index template of the type, the templates whose parent it is are
        // deleted, and it is detached from buyers and third parties before being deleted itself.
        // Each template counts one step.
        for (Template t : templates) {
            this.associatedTemplateDAO.deleteFromParentID(t.getId());
            this.buyerDAO.deleteAssociatedTemplate("CAPTURE_GENERIC_CONSTANT", t.getId());
            this.thirdPartDAO.deleteAssociatedTemplate("CAPTURE_GENERIC_CONSTANT", t.getId());
            this.templateDao.deleteIndexTemplate(t.getId());
            this.getProgressionIndicator().incrementCurrent();
        }

        // Suppression des templates particuliers associés au type de document
        templates = this.associatedTemplateDAO.getAllTemplatesByDocumentType(id);
        // Type-specific templates are detached from buyers and third parties by their parent ID,
        // then deleted, one step each.
        for (Template t : templates) {
            this.buyerDAO.deleteAssociatedTemplate("CAPTURE_GENERIC_CONSTANT", t.getParentID());
            this.thirdPartDAO.deleteAssociatedTemplate("CAPTURE_GENERIC_CONSTANT", t.getParentID());
            this.associatedTemplateDAO.delete(t.getId());
            this.getProgressionIndicator().incrementCurrent();
        }

        //suppression des mot clés de template
        this.templateKeywordDAO.deleteKeywordsByType(id);

        // The type record goes last, so a RuntimeException in any earlier step leaves it stored.
        documentTypeDAO.delete(id);

        // The log message uses the name read before the deletion.
        this.logService.sendAddLog(new Log(this.messageI18n.getMessage("log.message.documentType.delete") + " : " + docType.getName(), Log.ACTION.DELETE, Log.TOPIC.DOCUMENT_TYPE, id, dUser.getLogin()));
        this.getProgressionIndicator().terminate();
        } catch (RuntimeException e) {
            this.getProgressionIndicator().terminate();
            throw e;
        }
    }

    public DocumentType getByID(final String id) {
        return documentTypeDAO.getByID(id);
    }


    /**
     * A null type is ignored. A null or empty id marks a creation, and anything else is an update.
     */
    public void save(final DocumentType documentType, final OBUser user) throws UnknownHostException {
        if (documentType == null) return;

        boolean creation = false;

        if (documentType.getId() == null || documentType.getId().isEmpty()) {
            creation = true;
        }

        if (creation) {
            // Default display indexes are set only on creation, before the first save.
            documentType.setIndexesToDisplay(ExtractorsProvider.provideGeneralIndexToDisplay());
        }

        documentTypeDAO.save(documentType);

        if (creation) {
            AppInformation appInformation = this.appInformationDAO.getAppInformation();
            // The first created type becomes the application default only when no default is set
            // yet.
            if (appInformation != null && appInformation.getDefaultDocumentType() == null) {
                appInformation.setDefaultDocumentType(documentType.getId());
                this.appInformationDAO.save(appInformation);
            }

            // One generated hex ObjectId is passed to the template constructor and also set as the
            // template's id.
            String uniqueID = ObjectId.get().toHexString();

            Template genericDocTypeIndexesTemplate = new Template(null, null, documentType.getId(), documentType.getName(), CustomType.THIRDPART, false, false, uniqueID, true, 10);
            genericDocTypeIndexesTemplate.setId(uniqueID);
            this.templateDao.createIndexTemplate(genericDocTypeIndexesTemplate);

            GeneralAccountingConfiguration generalAccountingConfiguration = this.generalAccountingConfigurationDAO.getOne();
            if (generalAccountingConfiguration != null) {
                // Each new type gets its own accounting entry with WARNING checking, if a
                // configuration exists.
                AccountingTypeConfig accountingTypeConfig = new AccountingTypeConfig(documentType.getId(), null, null, null, false, null, AccountingTypeConfig.CheckingType.WARNING);
                generalAccountingConfiguration.addAccountingConfig(accountingTypeConfig);
                this.generalAccountingConfigurationDAO.save(generalAccountingConfiguration);
            }

            this.logService.sendAddLog(new Log(this.messageI18n.getMessage("log.message.documentType.creation") + " : " + documentType.getName(), Log.ACTION.ADD, Log.TOPIC.DOCUMENT_TYPE, documentType.getId(), user.getLogin()));
        } else {
            this.logService.sendAddLog(new Log(this.messageI18n.getMessage("log.message.documentType.update") + " : " + documentType.getName(), Log.ACTION.UPDATE, Log.TOPIC.DOCUMENT_TYPE, documentType.getId(), user.getLogin()));
        }
    }


    public Iterable<DocumentType> getAll() {
        return documentTypeDAO.getAll();
    }

    /**
     * Resolves the buyer's stored type IDs one by one and skips IDs with no stored type. An
     * unknown buyer or a null list gives an empty list.
     */
    public Iterable<DocumentType> getFromBuyer(final String pBuyerID) {
        Buyer buyer = buyerDAO.getByID(pBuyerID);
        if(buyer != null && buyer.getDocTypes() != null){
            List<DocumentType> documentTypes = new ArrayList<>();

            buyer.getDocTypes().forEach(d -> {
                DocumentType documentType = this.documentTypeDAO.getByID(d);
                if(documentType != null){
                    documentTypes.add(documentType);
                }
            });

            return documentTypes;
        }
        else{
            return Collections.emptyList();
        }
    }

}
