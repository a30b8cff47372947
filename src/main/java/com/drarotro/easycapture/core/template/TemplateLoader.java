/*
 * Manages index-extraction templates at three levels: generic templates, copies owned by buyers,
 * and copies owned by third parties. On first start it seeds an empty database with default ledger
 * types, third-part types, document types and generic templates. Index update messages arrive in
 * parts and are collected into one pending log list. When the last part arrives, a progression
 * indicator is started and a message is sent to the template actor. The public ...Async methods
 * take the same arguments as those actor messages; they apply the log list to the templates and
 * transcod values, then end the progression.
 */
package com.drarotro.easycapture.core.template;

import akka.actor.ActorRef;
import akka.pattern.Patterns;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.drarotro.common.request.OBRequestInfo;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.ProgressionIndicator;
import com.drarotro.easycapture.core.actors.messages.TemplateMessage;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.ElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.ExtractorZoneType;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorDecimal;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorSimpleDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMerger;
import com.drarotro.easycapture.core.business.document.builder.merger.ElementsCrossingFilter;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateLogList;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageBundle;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBIndexException;
import com.drarotro.easycapture.core.model.expirables.Expirable;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataBind;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataList;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeyword;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.General.AppInformationService;
import com.drarotro.easycapture.core.services.General.AppService;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.keyword.TemplateKeywordService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.ThirdPartTemplateService;
import com.drarotro.easycapture.core.services.template.TypeIndexModelService;
import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;
import com.drarotro.easycapture.core.services.template.transcod.TranscodValueService;
import com.drarotro.easycapture.core.template.index.TypeIndexModel;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.types.ObjectId;
import org.joda.time.Duration;

import play.Logger;
import play.libs.Json;

/**
 * The inherited progression indicator is shared by all update paths. Each path that starts it
 * needs start() to succeed, and the matching Async method must later call terminate(), or the next
 * update is refused with OBAlreadyProcessingException.
 */
public class TemplateLoader extends ProgressionIndicatorService{

    /**
     * Used for the debug markers at the start of each update path, the error from
     * updateAllTemplatesAsync and the info line after seeding.
     */
    private final static Logger.ALogger logger = Logger.of(TemplateLoader.class);
    /**
     * Source id under which transcod values of generic templates are stored. Buyer and third-part
     * values use the buyer or third-part id instead, so this tag keeps generic values apart when
     * they are looked up or removed.
     */
    private final static String TAG_NOBODY = "APPLICATION_SOURCE";

    /**
     * Lifetime in milliseconds of a pending log list, handed to a Joda Duration: 240000 ms is 4
     * minutes. After that a different log list may take its place.
     */
    private final static long TIME_EXPIRED_INDEX_UPDATE_MESSAGE = 240000;

    /**
     * Static, so every instance reads the DAO passed to the most recent constructor call.
     */
    private static TemplateDao dao;
    private final TemplateKeywordService templateKeywordService;
    private final LogService logService;

    private final MessagesI18n messagesI18n;
    private final ExtractorsProvider extractorsProvider;
    private final ThirdPartDAO thirdPartDAO;
    private final DocumentTypeDAO documentTypeDAO;
    private final ThirdPartTypeDAO thirdPartTypeDAO;
    private final BuyerService buyerService;
    private final AppService appService;
    private final AssociatedTemplateService associatedTemplateService;
    private final ThirdPartTemplateService thirdPartTemplateService;
    private final AssociatedTemplateDAO associatedTemplateDAO;
    private final TranscodValueService transcodValueService;
    private final ActorRef templateActor;
    private final AppInformationService appInformationService;
    private final LedgerTypeDAO ledgerTypeDAO;
    private final TypeIndexModelService typeIndexModelService;

    /**
     * The single pending log list being assembled from message bundles, or null when none is
     * pending. updateMessages sets it and clears it after the last part;
     * forceResetIndexUpdateLedger also clears it.
     */
    private Expirable<IndexUpdateLogList> indexUpdateLedgerExpirable;

    @Inject
    public TemplateLoader(LogService logService, TemplateDao pTemplateDao, ThirdPartDAO thirdPartDAO,
                          MessagesI18n pMessagesI18n, ExtractorsProvider pExtractorsProvider,
                          BuyerService buyerService, AppService appService,
                          AssociatedTemplateService associatedTemplateService,
                          ThirdPartTemplateService thirdPartTemplateService,
                          AssociatedTemplateDAO associatedTemplateDAO,
                          DocumentTypeDAO documentTypeDAO, ThirdPartTypeDAO thirdPartTypeDAO, LedgerTypeDAO ledgerTypeDAO,
                          TranscodValueService transcodValueService, @Named("TemplateProgressionIndicator") ProgressionIndicator progressionIndicator,
                          @Named("TemplateActor") akka.actor.ActorRef pTemplateActor, AppInformationService appInformationService, TypeIndexModelService typeIndexModelService, TemplateKeywordService templateKeywordService) {
        // The progression indicator goes to the parent service, and getProgressionIndicator()
        // returns it to every update path below.
        super(progressionIndicator);
        TemplateLoader.dao = pTemplateDao;
        this.thirdPartDAO = thirdPartDAO;
        this.logService = logService;
        this.messagesI18n = pMessagesI18n;
        this.extractorsProvider = pExtractorsProvider;
        this.appService = appService;
        this.buyerService = buyerService;
        this.associatedTemplateService = associatedTemplateService;
        this.associatedTemplateDAO = associatedTemplateDAO;
        this.templateActor = pTemplateActor;
        this.documentTypeDAO = documentTypeDAO;
        this.thirdPartTypeDAO = thirdPartTypeDAO;
        this.transcodValueService = transcodValueService;
        this.ledgerTypeDAO = ledgerTypeDAO;
        this.thirdPartTemplateService = thirdPartTemplateService;
        this.appInformationService = appInformationService;
        this.typeIndexModelService = typeIndexModelService;
        this.templateKeywordService = templateKeywordService;
        // Runs last because the seeding reads almost every injected collaborator, so all fields
        // must be assigned before it starts.
        ResetIfEmpty();
    }

    /**
     * Delegates straight to the DAO; the query and its filtering are in TemplateDao.
     */
    public Iterable<Template> getAllGenericAccountingTemplate(){
        return dao.getAllGenericAccountingTemplate();
    }

    public Iterable<Template> getGenericTemplates(){
        return dao.listAllGenericIndexesTemplate();
    }

    /**
     * Takes a list of document-type ids and returns the default generic template for each, as the
     * DAO resolves them.
     */
    public Iterable<Template> loadDefaultsIndexesGenericTemplateByType(List<String> type){
        return dao.getDefaultsGenericIndexesTemplateByType(type);
    }

    /**
     * Returns null when the document type has no default generic template; callers such as
     * resetBuyerTemplate and addExtractorsFromDMSType check for that.
     */
    public Template loadDefaultIndexesGenericTemplateByType(String type){
        return dao.getDefaultGenericIndexesTemplateByType(type);
    }

    /**
     * Resolves the buyer's own template for a generic parent id. When the buyer has none, the
     * generic template is attached to the buyer and the buyer is saved. The returned object is
     * then the generic template itself, and callers must clear its id before storing it as a copy.
     */
    private Template getTemplateFromBuyer(Buyer pBuyer, String pParentID, OBUser user){
        Template template = associatedTemplateDAO.getByID(pBuyer.getTemplateID(pParentID));
        boolean isAddTemplate = false;
        if(template == null){
            template = dao.getGenericIndexesTemplateByID(pParentID);
            if(template != null){
                buyerService.addTemplateToBuyer(pBuyer, template);
                buyerService.editBuyer(pBuyer);
                isAddTemplate = true;
            }
        }
        // Logged only when a template was newly attached, so repeated lookups on a buyer that
        // already owns the template add no log entries.
        if(isAddTemplate){
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.buyer.add.template"), Log.ACTION.ADD, Log.TOPIC.TEMPLATES, pBuyer.getId(), user.getLogin()));
        }
        return template;
    }

    /**
     * Seeds defaults only when both the document-type and third-part-type collections are empty.
     * If either already holds a record, nothing is created. This keeps the seeding to a first
     * start and stops it from adding duplicates on later starts.
     */
    private void ResetIfEmpty() {

        // Read once and passed into both generic templates as the accounting flag.
        boolean accountingEnabled = appService.getApplicationMode().equals("ACCOUNTING");

        Iterable<DocumentType> documentTypes = documentTypeDAO.getAll();
        Iterable<ThirdPartType> thirdPartTypes = thirdPartTypeDAO.getAll();

        // Both iterators must be empty. If only one collection is empty, the database is treated
        // as already set up.
        if (!documentTypes.iterator().hasNext() && !thirdPartTypes.iterator().hasNext()) {

            List<IndexToDisplay> indexToDisplay = ExtractorsProvider.provideIndexToDisplay();
            List<IndexToDisplay> indexToDisplayEmpty = ExtractorsProvider.provideEmptyIndexToDisplay();

            // Default document types
            LedgerType ledgerTypeInvoice = new LedgerType(null,
                    messagesI18n.getMessage("app.ledger.type.purchase"), true, LedgerType.LEDGERTYPE.PURCHASE);
            // Ledger types are saved before the document types because each document type is built
            // from the id of the ledger type saved just before it.
            ledgerTypeDAO.save(ledgerTypeInvoice);

            LedgerType ledgerTypeSalesInvoice = new LedgerType(null,
                    messagesI18n.getMessage("app.ledger.type.sales"), false, LedgerType.LEDGERTYPE.SALES);
            ledgerTypeDAO.save(ledgerTypeSalesInvoice);

            ThirdPartType thirdPartTypeinvoice = new ThirdPartType(null,
                    messagesI18n.getMessage("app.thirdpart.type.invoice"),
                    "SupplierAccount");

            // Saved before documentTypeInvoice is built, which reads this third-part type's id.
            thirdPartTypeDAO.save(thirdPartTypeinvoice);

            DocumentType documentTypeInvoice = new DocumentType(null, messagesI18n.getMessage("app.document.type.invoice"),
                    thirdPartTypeinvoice.getId(), ledgerTypeInvoice.getId(), indexToDisplay);

            documentTypeDAO.save(documentTypeInvoice);

            ThirdPartType thirdPartTypeSalesinvoice = new ThirdPartType(null, messagesI18n.getMessage("app.thirdpart.type.salesinvoice"),
                    "ClientAccount");

            thirdPartTypeDAO.save(thirdPartTypeSalesinvoice);

            DocumentType documentTypeSalesInvoice = new DocumentType(null, messagesI18n.getMessage("app.document.type.salesinvoice"),
                    thirdPartTypeSalesinvoice.getId(), ledgerTypeSalesInvoice.getId(), indexToDisplay);

            documentTypeDAO.save(documentTypeSalesInvoice);

            // Empty document type
            DocumentType documentTypeEmpty = new DocumentType(null, "", null, null, indexToDisplayEmpty);
            // This entry has a blank name, no third-part or ledger type, and the empty
            // index-to-display list, unlike the two invoice types.
            documentTypeDAO.save(documentTypeEmpty);

            // Receives the purchase and sales third-part types in that order, after both have been
            // saved.
            thirdPartTemplateService.init(thirdPartTypeinvoice, thirdPartTypeSalesinvoice);

            // Default template
            List<DocIndexExtractor> genericDocIndexExtractor = extractorsProvider.provideDocIndexExtractorInvoiceIndexes();
            // The same extractor list and duplicate-control index list are passed to both generic
            // templates created below.
            List<String> indexToManageControlDuplicate = ExtractorsProvider.provideIndexToManageControlDuplicate();
            String uniqueID = ObjectId.get().toHexString();

            // The purchase-invoice template is bound to the invoice document type with
            // CustomType.THIRDPART. The sales template below uses CustomType.BUYER, and
            // SetIndexZoneParamsForIndex later checks that value to decide whether a third party
            // gets its own copy.
            Template genericInvoiceIndexesTemplate = new Template(genericDocIndexExtractor, indexToManageControlDuplicate,
                    documentTypeInvoice.getId(), messagesI18n.getMessage("template.title.invoice"), CustomType.THIRDPART, accountingEnabled, false, uniqueID, true, 10);
            // The same hex string is passed to the constructor and set as the id, so the template
            // is stored under that id.
            genericInvoiceIndexesTemplate.setId(uniqueID);

            // Default transcod value
            extractorsProvider.provideTranscodValueToTemplate(genericInvoiceIndexesTemplate);
            dao.saveGenericIndexesTemplate(genericInvoiceIndexesTemplate);


            // A fresh ObjectId is drawn so the sales template gets an id distinct from the
            // purchase template.
            uniqueID = ObjectId.get().toHexString();

            Template genericSalesInvoiceIndexesTemplate = new Template(genericDocIndexExtractor, indexToManageControlDuplicate,
                    documentTypeSalesInvoice.getId(), messagesI18n.getMessage("template.title.sales_invoice"), CustomType.BUYER, accountingEnabled, false, uniqueID, true, 10);
            genericSalesInvoiceIndexesTemplate.setId(uniqueID);

            // Default transcod value
            extractorsProvider.provideTranscodValueToTemplate(genericSalesInvoiceIndexesTemplate);
            dao.saveGenericIndexesTemplate(genericSalesInvoiceIndexesTemplate);

            // The buyer-identifier template is seeded only when no generic buyer template exists
            // yet, even inside a seeding run.
            if (dao.countAllGenericBuyerTemplate() == 0) {
                // Default buyer template
                List<DocIndexExtractor> buyerDocIndexExtractor = extractorsProvider.provideDocIndexExtractorBuyerIdentifier();
                BuyerTemplate buyerIndexesTemplate = new BuyerTemplate(null, buyerDocIndexExtractor, true, 10);
                dao.saveGenericBuyerTemplate(buyerIndexesTemplate);
            }

            // Makes the purchase-invoice document type the initial default, using the id read
            // after it was saved.
            appInformationService.setInitialDefaultDocType(documentTypeInvoice.getId());
            logger.info("Empty database seeded: ledger types, third-part types, document types and generic templates");
        }

    }

    //Set ZoneSearch ZoneMarker And Extractor
    public void SetIndexZoneParamsForIndex(String pThirdPartID, String templateID, String index,
                                           String area, ExtractorZoneType searchZone,
                                           String typeZone, OBUser user) throws Exception{
        // Fails with a plain Exception when the third party is unknown. A missing buyer or buyer
        // template is checked next, and the code expects the third party to reference an existing
        // buyer.
        ThirdPart thirdPart = thirdPartDAO.getThirdPartTemplateById(pThirdPartID);
        if(thirdPart == null){
            throw new Exception("No ThirdPart not found");
        }
        Template template = associatedTemplateDAO.getByID(thirdPart.getTemplateID(templateID));
        Buyer buyer = buyerService.getBuyerByID(thirdPart.getBuyerID());
        Template buyerTemplate = associatedTemplateDAO.getByID(buyer.getTemplateID(templateID));
        if(buyerTemplate == null){
            throw new Exception("Buyer template not found");
        }
        // For third-part-level customisation, a third party without its own copy gets one made
        // from the buyer template. The copy is linked to the third party with the buyer's transcod
        // flags for that parent template. Otherwise the buyer template is edited, and every third
        // party relying on it sees the change.
        if(buyerTemplate.getCustomType().equals(CustomType.THIRDPART)){
            if(template == null){
                template = buyerTemplate;
                // The buyer template object itself is reused. Its id is cleared before the save,
                // so the stored copy is not kept under the buyer template's id, and the third
                // party is linked to the id the copy holds after saving.
                template.setId(null);
                associatedTemplateDAO.save(template);
                thirdPart.addAssociatedTemplate(new DetailTemplate(template, buyer.getTranscodExistForChild(template.getParentID())));
                thirdPartDAO.save(thirdPart);
            }
        }else{
            template = buyerTemplate;
        }


        // Zone changes are made in memory on the chosen template, and the save below stores them.
        setZoneInTemplate(index, area, searchZone, typeZone, user, thirdPart, template);
        associatedTemplateDAO.save(template);
    }

    /**
     * Only DocIndexExtractorImpl extractors are changed; grouped or other extractor kinds are left
     * as they are and no log is written. typeZone must be non-null because it is compared with
     * equals.
     */
    private void setZoneInTemplate(String index, String area, ExtractorZoneType searchZone, String typeZone, OBUser user, ThirdPart thirdPart, Template template) {
        DocIndexExtractor docIndexExtractor = template.getExtractorByID(index);
        if(docIndexExtractor instanceof DocIndexExtractorImpl){
            DocIndexExtractorImpl extractor = (DocIndexExtractorImpl) docIndexExtractor;
            // The extractor is marked CUSTOMIZED for any typeZone. For a value other than the
            // three handled below, the zones stay unchanged but the state and the log entry still
            // change.
            extractor.setState(DocIndexExtractor.STATE.CUSTOMIZED);
            // Parsed once and reused for whichever extractors get a zone.
            Rectangle rectangle = Rectangle.fromString(area);
            // Marker only: the marker gets the zone and the value zone is cleared, so the value is
            // found relative to the marker. Value only does the reverse. MarkerAndValue gives both
            // the same rectangle.
            if(typeZone.equals("Marker")){
                ElementExtractor markerExtractor = extractor.getMarkerExtractor();
                markerExtractor.SetZoneInfo(new ZoneExtractorInfo(rectangle, searchZone));

                // Reset ValueExtractor

                ElementExtractor valueExtractor = extractor.getValueExtractor();
                valueExtractor.SetZoneInfo(null);

            }

            if(typeZone.equals("Value")){
                ElementExtractor markerExtractor = extractor.getMarkerExtractor();
                markerExtractor.SetZoneInfo(null);

                ElementExtractor valueExtractor = extractor.getValueExtractor();
                valueExtractor.SetZoneInfo(new ZoneExtractorInfo(rectangle, searchZone));
            }

            if(typeZone.equals("MarkerAndValue")){
                ElementExtractor markerExtractor = extractor.getMarkerExtractor();
                markerExtractor.SetZoneInfo(new ZoneExtractorInfo(rectangle, searchZone));

                ElementExtractor valueExtractor = extractor.getValueExtractor();
                valueExtractor.SetZoneInfo(new ZoneExtractorInfo(rectangle, searchZone));
            }
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.custom") + " " + extractor.getDocIndexName(), Log.ACTION.UPDATE, Log.TOPIC.TEMPLATES,
                    thirdPart.getId(), user.getLogin()));
        }
    }

    /**
     * Puts a buyer's template back to the extractors of its generic parent and drops the buyer's
     * own transcod values for that parent. Throws OBIndexException when the buyer, its detail
     * template, the stored template or any generic source is missing.
     */
    public void resetBuyerTemplate(String buyerID, String parentID) throws UnknownHostException, OBIndexException {
        Buyer buyer = buyerService.getBuyerByID(buyerID);
        if(buyer == null){
            throw new OBIndexException("Unknow buyer");
        }
        DetailTemplate detailsTemplate = buyer.getDetailTemplateFromParentID(parentID);
        if(detailsTemplate == null){
            throw new OBIndexException("Unknow buyer's detailTemplate");
        }
        Template template = associatedTemplateService.getTemplateByID(detailsTemplate.getId());
        if(template == null){
            throw new OBIndexException("Unknow buyer's template");
        }
        // When the parent generic template no longer exists, the default generic template for the
        // same document type is used instead.
        Template generic = dao.getGenericIndexesTemplateByID(detailsTemplate.getParentID());
        if(generic == null){
            generic = loadDefaultIndexesGenericTemplateByType(template.getDocumentType());
            if(generic == null){
                throw new OBIndexException("Unknow parent template");
            }
        }
        template.setExtractors(generic.getExtractors());
        associatedTemplateDAO.save(template);
        // Flags are rebuilt from the reset extractors, so earlier ME flags from the buyer's own
        // values are dropped. Only generic-level values can mark an entry MYPARENT.
        detailsTemplate.setTranscodExists(generateTranscodExist(template));

        // Removes values stored under the buyer's id for this parent. The flags computed just
        // above do not depend on those values, since they only check the TAG_NOBODY source.
        transcodValueService.removeByParentTemplateAndSource(parentID, buyer.getId());
        // The detail template is re-added to the buyer before the buyer is saved, so the new flags
        // are stored on the buyer.
        buyer.addAssociatedTemplate(detailsTemplate);

        buyerService.editBuyer(buyer);
    }

    /**
     * Returns null, not an empty list, when the template or its extractors are missing or empty.
     * Callers store that null as the flag list.
     */
    private List<TranscodExist> generateTranscodExist(Template template) {
        if(template == null || template.getExtractors() == null || template.getExtractors().isEmpty()){
            return null;
        }
        List<TranscodExist> transcodExists = new ArrayList<>();
        template.getAllSimpleDocIndexExtractor().forEach( e ->{
            // Only VARCHAR simple extractors take part; other index types get no flag entry.
            if(e.getDocIndexType() == DocIndexType.VARCHAR){
                TranscodExist transcodExist = new TranscodExist(e.getId(), TranscodExist.FLAG_SOURCE.NOBODY, TranscodExist.FLAG_SOURCE.NOBODY);
                // Checks generic-level values (source TAG_NOBODY) under the template's parent id.
                // Example: a VARCHAR extractor with generic values starts as NOBODY/NOBODY and its
                // value flag becomes MYPARENT.
                boolean isTranscodExist = transcodValueService.isTranscodExist(TAG_NOBODY, template.getParentID(), e.getId());
                if(isTranscodExist){
                    transcodExist.setTranscodExist(TranscodExist.FLAG_SOURCE.MYPARENT);
                }
                // Entries for which isNotExist() reports true are left out of the result.
                if(!transcodExist.isNotExist()){
                    transcodExists.add(transcodExist);
                }
            }
        });
        return transcodExists;
    }

    /**
     * Puts a third party's template back to its buyer's extractors and transcod flags, and drops
     * the third party's own transcod values for that parent. Throws OBIndexException for each
     * missing link in the chain.
     */
    public void resetThirdPartTemplate(String thirdParID, String parentID) throws OBIndexException {
        ThirdPart thirdPart = thirdPartDAO.getThirdPartByID(thirdParID);
        if(thirdPart == null){
            throw new OBIndexException("Unknow thirdPart");
        }
        DetailTemplate detailsTemplate = thirdPart.getDetailTemplateFromParentID(parentID);
        if(detailsTemplate == null){
            throw new OBIndexException("Unknow thirdPart's detailTemplate");
        }
        // Unsharing runs first. The third party and its detail template are then reloaded so the
        // steps below work on the stored state after unsharing, not on the objects read before it.
        associatedTemplateService.unshareTemplate(thirdParID, detailsTemplate.getId());

        thirdPart = thirdPartDAO.getThirdPartByID(thirdParID);
        detailsTemplate = thirdPart.getDetailTemplateFromParentID(parentID);

        Buyer buyer = buyerService.getBuyerByID(thirdPart.getBuyerID());
        if(buyer == null){
            throw new OBIndexException("Unknow buyer");
        }
        DetailTemplate detailsTemplateBuyer = buyer.getDetailTemplateFromParentID(parentID);
        if(detailsTemplateBuyer == null){
            throw new OBIndexException("Unknow buyer's detailTemplate");
        }
        Template templateBuyer = associatedTemplateService.getTemplateByID(detailsTemplateBuyer.getId());
        if(templateBuyer == null){
            throw new OBIndexException("Unknow buyer's template");
        }

        Template template = associatedTemplateService.getTemplateByID(detailsTemplate.getId());
        if(template == null){
            throw new OBIndexException("Unknow thirdPart's template");
        }
        // Extractors come from the buyer's template, not from the generic one, so buyer-level
        // customisations carry down to the third party.
        template.setExtractors(templateBuyer.getExtractors());
        associatedTemplateDAO.save(template);

        // Copies the buyer's flags and demotes each ME to MYPARENT. Example: a buyer entry (ME,
        // NOBODY) becomes (MYPARENT, NOBODY) for the third party. The flags are changed on the
        // list the buyer returns; the buyer itself is not saved here.
        List<TranscodExist> tReset = buyer.getTranscodExist(parentID);
        tReset.forEach(t -> {
            if(t.getTranscodExist() == TranscodExist.FLAG_SOURCE.ME){
                t.setTranscodExist(TranscodExist.FLAG_SOURCE.MYPARENT);
            }
            if(t.getAccountTranscodExist() == TranscodExist.FLAG_SOURCE.ME){
                t.setAccountTranscodExist(TranscodExist.FLAG_SOURCE.MYPARENT);
            }
        });
        detailsTemplate.setTranscodExists(tReset);

        // Values are removed by the third party's id, so values held by the buyer or at generic
        // level are untouched.
        transcodValueService.removeByParentTemplateAndSource(parentID, thirdParID);
        thirdPart.addAssociatedTemplate(detailsTemplate);
        thirdPartDAO.saveThirdPart(thirdPart);
    }

    /**
     * Returns 0 for a null id, an unknown template or a default template; default generic
     * templates are never deleted here. Otherwise it returns the DAO's delete count.
     */
    public int deleteIndexTemplate(String templateID) {
        if(templateID == null){
            return 0;
        }
        Template template = dao.getGenericIndexesTemplateByID(templateID);
        if(template != null && !template.getIsDefault()){
            // Generic transcod values of the template's parent are removed before the template
            // itself is deleted.
            transcodValueService.removeByParentTemplateAndSource(template.getParentID(), TAG_NOBODY);
            return dao.deleteIndexTemplate(templateID);
        }
        return 0;
    }

    /**
     * Creates a generic template from the default template of its document type and returns 0 when
     * none exists. The new template becomes its own parent, because its parentID is set to its
     * freshly generated id.
     */
    public int createIndexTemplate(Template template) {
        Template genericTemplate = dao.getDefaultGenericIndexesTemplateByType(template.getDocumentType());
        if(genericTemplate != null){
            template.setId(ObjectId.get().toString());
            template.setParentID(template.getId());
            // Only the extractors are copied from the default; the caller's other fields are kept.
            template.setExtractors(genericTemplate.getExtractors());
            return dao.createIndexTemplate(template);
        }
        return 0;
    }

    /**
     * Keeps at most one default per document type and stops a type from losing its default through
     * this method.
     */
    public void editIndexTemplate(Template template) {
        if(template.getIsDefault()){
            // All templates of the type lose the default flag first; the save below then stores
            // this one as the only default.
            dao.setAllTemplateDefaultStateFalse(template.getDocumentType());
        }else{
            Template defaultTemplate = dao.getDefaultGenericIndexesTemplateByType(template.getDocumentType());
            // A template that is already the default, or the only candidate when the type has
            // none, is forced back to default. Example: unticking default on the current default
            // template leaves it as the default.
            if(defaultTemplate == null || defaultTemplate.getId().equals(template.getId())){
                template.setIsDefault(true);
            }
        }
        dao.saveGenericIndexesTemplate(template);
    }

    /**
     * Adds one extractor per typed DMS metadata to the default generic template of the document
     * type and returns the bind between them. Returns null when either argument is null or the
     * document type has no default generic template.
     */
    public DMSTypeBind addExtractorsFromDMSType(DMSType pDMSType, DocumentType pDocumentType){
        if(pDMSType != null && pDocumentType != null){
            // Loaded once and passed to each extractor build, where findIndexModel picks the model
            // for a metadata's index type.
            List<TypeIndexModel> indexModels = Lists.newArrayList(typeIndexModelService.getTypeIndexModels().iterator());
            Template newTemplate = loadDefaultIndexesGenericTemplateByType(pDocumentType.getId());
            if(newTemplate == null){
                return null;
            }
            // creation du DMSTypeBind avant la mise à jour du docIndexExtractor afin d'avoir son ID
            DMSTypeBind dmsTypeBind = new DMSTypeBind(pDMSType, pDocumentType);
            // Metadata of UNKNOWN index type get no extractor and no entry in the bind.
            pDMSType.getMetadatas().stream().filter(m -> m.getDocIndexType() != DocIndexType.UNKNOWN).forEach(dmsMetadata -> {
                BuildExtractorFromMetadata(pDocumentType, indexModels, newTemplate, dmsTypeBind, dmsMetadata);
            });

            // The template is saved once, after every extractor has been added. pDocumentType gets
            // new display entries in the loop but is not saved in this method.
            dao.saveGenericIndexesTemplate(newTemplate);
            List<ITemplateKeyword> keywords = Collections.singletonList(new TemplateKeyword(pDMSType.getNameType(), newTemplate.getId(), newTemplate.getDocumentType(), null, false));
            // Registers the DMS type name as a keyword pointing at this template, with the
            // document type it belongs to.
            templateKeywordService.updateBuyerKeyword("CAPTURE_GENERIC_CONSTANT", newTemplate.getId(), keywords);
            return dmsTypeBind;
        }
        return null;
    }

    /**
     * Builds one extractor for a metadata, adds it to the template and records it on the bind and
     * the document type. The extractor id is read only after arrangeValueOfNewIndex, and every
     * later step uses that id.
     */
    private void BuildExtractorFromMetadata(DocumentType pDocumentType, List<TypeIndexModel> indexModels, Template newTemplate, DMSTypeBind dmsTypeBind, DMSMetadata dmsMetadata) {
        ElementsCrossingFilter filter = new ElementsCrossingFilter("Right+Down+BigBigError", 200,10);
        DocIndexExtractorImpl extractor = new DocIndexExtractorImpl(null, dmsMetadata.getNameDMSMetadata(), dmsMetadata.getDocIndexType(), dmsMetadata.getMandatory(), Collections.singletonList(filter), new CartesianProductMerger());
        // List metadata use a regex built from their list entries plus a value transcoder, and get
        // transcod values below. Other metadata take the regex of the index model for their type.
        if(dmsMetadata instanceof DMSMetadataList){
            DMSMetadataList dmsMetadataList = (DMSMetadataList) dmsMetadata;

            extractor.setValueExtractor(new ElementExtractorRegex(null, dmsMetadataList.buildRegexManager(), null));
            extractor.setValueTranscoder(new ValueTranscoder(null, false, false));

        }else{
            // With no model for the type, no value extractor is set, and the extractor keeps only
            // its marker.
            TypeIndexModel indexModel = findIndexModel(indexModels, dmsMetadata.getDocIndexType());
            if(indexModel !=null){
                // DATE and DECIMAL get their dedicated extractors; every other type gets a plain
                // regex extractor using the model's regex manager.
                if(dmsMetadata.getDocIndexType() == DocIndexType.DATE){
                    extractor.setValueExtractor(new ElementExtractorSimpleDate(null,null, null, false, indexModel.getRegexManager()));
                }else if(dmsMetadata.getDocIndexType() == DocIndexType.DECIMAL){
                    extractor.setValueExtractor(new ElementExtractorDecimal(null,indexModel.getRegexManager(), null));
                }else{
                    extractor.setValueExtractor(new ElementExtractorRegex(null,indexModel.getRegexManager(), null));
                }
            }
        }

        // The marker searches for the metadata name as its single keyword, with an empty second
        // list.
        extractor.setMarkerExtractor(new ElementExtractorTextual(null,
                Collections.singletonList(dmsMetadata.getNameDMSMetadata()),new ArrayList<>(), null));
        extractor.arrangeValueOfNewIndex(newTemplate);
        if(dmsMetadata instanceof DMSMetadataList){
            DMSMetadataList dmsMetadataList = (DMSMetadataList) dmsMetadata;
            // Each generated transcod value is tied to the new extractor id and the template's
            // parent id before saving. This is why the loop runs after the id has been settled.
            dmsMetadataList.buildTranscodValue().forEach(t -> {
                t.setIdExtractor(extractor.getId());
                t.setParentIDTemplate(newTemplate.getParentID());
                transcodValueService.save(t);
            });
        }
        dmsTypeBind.addMetadata(new DMSMetadataBind(dmsMetadata, extractor.getId()));
        // The new index is shown on the capture screen through the document type's display list.
        pDocumentType.addIndexToDisplay(extractor.getId(), true);
        newTemplate.addExtractors(extractor);
    }

    /**
     * Returns the first model whose type matches, or null for a null list or no match.
     */
    private TypeIndexModel findIndexModel(List<TypeIndexModel> pTypeIndexModels, DocIndexType pDocIndexType){
        if(pTypeIndexModels == null)
            return null;
        for (TypeIndexModel typeIndexModel:pTypeIndexModels) {
            if(pDocIndexType == typeIndexModel.getType())
                return typeIndexModel;
        }
        return null;
    }

    /**
     * Collects update bundles into one log list and applies it when the last part arrives. Null
     * bundle, request or target return at once, and nothing is recorded.
     */
    public void updateMessages(IndexUpdateMessageBundle bundle, OBRequestInfo requestInfo, boolean isLastPart, String pTarget, String pTemplateID, String pTargetID) throws OBIndexException, OBAlreadyProcessingException {
        if(bundle == null || requestInfo == null || pTarget == null)
            return;

        IndexUpdateLogList logList;
        // A bundle for the pending list's id is appended and renews the expiry, even if the list
        // has already expired. A new list starts only when none is pending or the pending one has
        // expired. Example: while list A is pending and fresh, a bundle for B throws
        // OBAlreadyProcessingException.
        if(indexUpdateLedgerExpirable != null && indexUpdateLedgerExpirable.getValue() != null && indexUpdateLedgerExpirable.getValue().id.equals(bundle.logListID)){
            logList = indexUpdateLedgerExpirable.getValue();
            logList.addBundle(bundle);
            indexUpdateLedgerExpirable.refreshCreationDate();
        }else if(indexUpdateLedgerExpirable == null || indexUpdateLedgerExpirable.isWasted()){
            logList = new IndexUpdateLogList(bundle.logListID, new ArrayList<>());
            logList.addBundle(bundle);

            indexUpdateLedgerExpirable = new Expirable<>(logList, new Duration(TIME_EXPIRED_INDEX_UPDATE_MESSAGE));
        }else{
            throw new OBAlreadyProcessingException("Another UpdateIndexLedger is already processing");
        }

        if(isLastPart){
            // Targets are matched without regard to case. ALL covers every template of the generic
            // template's document type; TEMPLATES covers only templates with the same parent id.
            switch (pTarget.toUpperCase()){
                case "ALL":
                    UpdateAllTemplates(requestInfo, pTemplateID, logList, true);
                    logService.sendAddLogMessageUpdate(logList, requestInfo.getUser(), pTemplateID, pTarget);
                    break;
                case "TEMPLATES":
                    UpdateAllTemplates(requestInfo, pTemplateID, logList, false);
                    logService.sendAddLogMessageUpdate(logList, requestInfo.getUser(), pTemplateID, pTarget);
                    break;
                case "GENERIC":
                    updateMessagesGenericTemplate(logList, pTemplateID, requestInfo);
                    logService.sendAddLogMessageUpdate(logList, requestInfo.getUser(), pTemplateID, pTarget);
                    break;
                case "BUYER":
                    String buyerTemplateID = updateMessagesBuyerTemplate(logList, pTemplateID, pTargetID, requestInfo);
                    // The log is written against the buyer's template id and skipped when no buyer
                    // or template was found.
                    if(buyerTemplateID != null){
                        logService.sendAddLogMessageUpdate(logList, requestInfo.getUser(), buyerTemplateID, pTarget);
                    }
                    break;
                case "THIRDPART":
                    String thirdPartTemplateID = updateMessagesThirdPartTemplate(logList, pTemplateID, pTargetID, requestInfo);
                    if(thirdPartTemplateID != null){
                        logService.sendAddLogMessageUpdate(logList, requestInfo.getUser(), thirdPartTemplateID, pTarget);
                    }
                    break;
                default:
                    break;
            }
            // Cleared after every last part, including unknown targets. If a dispatch throws, this
            // line is not reached, and the list stays pending until it expires or
            // forceResetIndexUpdateLedger clears it.
            indexUpdateLedgerExpirable = null;
        }
    }

    /**
     * Starts the progression and sends the broad update to the template actor. The returned future
     * is not awaited, so this method returns before the templates change.
     */
    private void UpdateAllTemplates(OBRequestInfo requestInfo, String pTemplateID, IndexUpdateLogList logList, boolean isAllTemplates) throws OBAlreadyProcessingException {

        if (!getProgressionIndicator().start()) {
            throw new OBAlreadyProcessingException("Already processing update Messages");
        }
        logger.debug("---- Start updateMessagesBuyersAndThirdPartsTemplate ----");
        Template generic = dao.getGenericIndexesTemplateByID(pTemplateID);
        if(generic == null){
            // The indicator was already started, so it is ended here; otherwise later updates
            // would be refused.
            getProgressionIndicator().terminate();
            return;
        }
        getProgressionIndicator().setTokenUserID(requestInfo);
        getProgressionIndicator().setCurrentItem(0);
        // The maximum matches the scope the async pass walks: all templates of the document type,
        // or all templates with the generic's parent id.
        if(isAllTemplates){
            getProgressionIndicator().setMaxItems(associatedTemplateDAO.countTemplatesByDocumentType(generic.getDocumentType()));
        }else{
            getProgressionIndicator().setMaxItems(associatedTemplateDAO.countTemplateByParentID(generic.getParentID()));
        }
        getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        // The ask uses a 1000 ms timeout and its future is discarded, so a reply never reaches
        // this method.
        Patterns.ask(templateActor, new TemplateMessage.UpdateIndexLedgerOnTypeBuyersAndThirdParts(requestInfo.getUser(), pTemplateID, logList, isAllTemplates), 1000L);
    }

    /**
     * Applies the log list to the generic template, then to buyer and third-party templates and
     * their transcod values. terminate runs after the catch, so an Exception still ends the
     * progression; the error is only logged.
     */
    public void updateAllTemplatesAsync(OBUser pUser, String pTemplateID, IndexUpdateLogList logList, boolean isAllTemplates){
        try{
            updateMessageGenericTemplateApply(logList, pTemplateID);
            updateMessagesBuyersAndThirdPartsTemplate(logList, pTemplateID, pUser, isAllTemplates);
        }catch (Exception e){
            logger.error("Error throw in UpdateAllTemplatesAsync", e);
        }
        getProgressionIndicator().terminate();
    }

    /**
     * Returns the id of the third party's template that will be updated, or null when the third
     * party or any template source is missing.
     */
    private String updateMessagesThirdPartTemplate(IndexUpdateLogList logList, String pParentTemplateID, String pThirdPartID, OBRequestInfo requestInfo) throws OBAlreadyProcessingException {


        ThirdPart thirdPart = thirdPartDAO.getThirdPartTemplateById(pThirdPartID);
        if(thirdPart == null){
            return null;
        }
        Template template = associatedTemplateService.loadIndexesByThirdPart(thirdPart, pParentTemplateID);
        // A third party without its own template gets a copy of its buyer's template, or of the
        // generic template attached to the buyer by getTemplateFromBuyer. The copy is stored with
        // a cleared id and the buyer's child flags.
        if(template == null){
            Buyer buyer = buyerService.getBuyerByID(thirdPart.getBuyerID());
            template = getTemplateFromBuyer(buyer, pParentTemplateID, requestInfo.getUser());
            if(template == null){
                return null;
            }
            template.setId(null);
            associatedTemplateDAO.save(template);
            thirdPart.addAssociatedTemplate(new DetailTemplate(template, buyer.getTranscodExistForChild(template.getParentID())));
            thirdPartDAO.save(thirdPart);
        }

        // The progression starts only after the copy is saved, so a refused start still leaves the
        // new copy and the third-party link in place.
        if (!getProgressionIndicator().start()) {
            throw new OBAlreadyProcessingException("Already processing update Messages");
        }
        logger.debug("---- Start updateMessagesThirdPartTemplate ----");
        getProgressionIndicator().setTokenUserID(requestInfo);
        // A third-party update counts as a single item.
        getProgressionIndicator().setMaxItems(1);
        getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        Patterns.ask(templateActor, new TemplateMessage.UpdateIndexLedgerOnThirdPart(logList, template, thirdPart), 1000L);

        return template.getId();
    }

    /**
     * The template is saved only when update reports a change. Transcod handling runs either way,
     * with forcing on, so the third party takes ownership of the transcod values it edits.
     */
    public void updateMessagesThirdPartTemplateAsync(IndexUpdateLogList pLogList, Template pTemplate, ThirdPart pThirdPart){
        if(pTemplate.update(pLogList)) {
            associatedTemplateDAO.save(pTemplate);
        }
        manageTranscodMessageThirdPart(pLogList, pThirdPart, pTemplate.getParentID(), true);

        getProgressionIndicator().incrementCurrent();
        getProgressionIndicator().terminate();
    }

    /**
     * Applies transcod parts of the log list to one third party. Changes are spread to every third
     * party sharing the same template, and the detail template is saved only if its flags changed.
     * forceTranscodToThirdPart turns inherited values into values owned by the sharers.
     */
    private void manageTranscodMessageThirdPart(IndexUpdateLogList logList, ThirdPart thirdPart, String parentIdTemplate, boolean forceTranscodToThirdPart){
        if(logList == null || thirdPart == null || parentIdTemplate == null){
            return;
        }

        DetailTemplate detailTemplate = thirdPart.getDetailTemplateFromParentID(parentIdTemplate);
        if(detailTemplate == null){
            return;
        }
        //Se servir des thirdparts partagent le template

        Iterable<ThirdPart> sourceThirdParts = thirdPartDAO.getThirdPartAssociatedToTemplate(detailTemplate.getId());

        // Ids of every third party linked to the same stored template. Shared values are stored
        // under this list as their sources.
        List<String> sourceIDS = Streams.stream(sourceThirdParts).map(ThirdPart::getId).collect(Collectors.toList());
        List<String> idSourceOnlyThirdPart = Collections.singletonList(thirdPart.getId());

        Set<String> extractorsChanged = new HashSet<>();
        // JSON snapshot of the flags before any message is read; it is compared afterwards to
        // decide whether the third party needs saving.
        String oldDetailTemplate = Json.toJson(detailTemplate).toString();
        // The callback returns true only for REMOVE_TRANSCOD messages; the result from readMessage
        // then decides whether unused transcods are purged.
        boolean transcodRemoved = logList.readMessage(m -> {
            if(m.isAbout(IndexUpdateMessageKey.OVERRIDE_ALL, DocIndexExtractor.class) || m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX)){
                // REMOVE_INDEX carries the index id as its value, and OVERRIDE_ALL carries the
                // whole extractor, so the id is taken from whichever is present.
                String indexID = m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX) ? (String) m.value : ((DocIndexExtractor)m.value).getId();
                extractorsChanged.add(indexID);

                transcodValueService.removeByParentTemplateSourceAndID(parentIdTemplate, sourceIDS, indexID);

                // The flag entry is dropped only when the template is not shared by more than one
                // third party. With sharers, manageSaveSharedThirdPart below reconciles their
                // entries.
                if(sourceIDS.size() <= 1){
                    detailTemplate.removeTranscodExist(indexID);
                }
            }else if(m.isAbout(IndexUpdateMessageKey.ADD_TRANSCOD, TranscodTransport.class)) {
                TranscodTransport t = (TranscodTransport) m.value;
                extractorsChanged.add(m.indexUpdateId);

                TranscodExist transcodExist = initTranscodFromDetailTemplate(thirdPart.getId(), parentIdTemplate, sourceIDS, m.indexUpdateId, t.getOverrideTranscodValue() != null, detailTemplate, ATranscodValue.CONTEXT_SOURCE.THIRDPART, forceTranscodToThirdPart);
                // Values are written only when the third party owns them (ME). The same transcoded
                // value is removed from the sharers first so it is not stored twice, and the value
                // is then saved as a new record with all sharers as sources.
                if(transcodExist.getTranscodExist() == TranscodExist.FLAG_SOURCE.ME) {
                    transcodValueService.removeValueByParentTemplateAndSource(parentIdTemplate, sourceIDS, m.indexUpdateId, t.getTranscodValue().getTranscodedValue());
                    t.getTranscodValue().setId(null);
                    t.getTranscodValue().setIdSources(sourceIDS);
                    transcodValueService.save(t.getTranscodValue());
                }
                // Overrides belong to this third party alone, even when the template is shared, so
                // they are stored with only its id as source.
                if(t.getOverrideTranscodValue() != null && transcodExist.getAccountTranscodExist() == TranscodExist.FLAG_SOURCE.ME) {
                    transcodValueService.removeOverrideByParentTemplateAndSource(parentIdTemplate, thirdPart.getId(), m.indexUpdateId, t.getOverrideTranscodValue().getTranscodedValue());
                    t.getOverrideTranscodValue().setId(null);
                    t.getOverrideTranscodValue().setIdSources(idSourceOnlyThirdPart);
                    transcodValueService.saveOverride(t.getOverrideTranscodValue());
                }
            }else if(m.isAbout(IndexUpdateMessageKey.REMOVE_TRANSCOD, TranscodTransport.class)) {
                TranscodTransport t = (TranscodTransport) m.value;
                extractorsChanged.add(m.indexUpdateId);

                TranscodExist transcodExist = initTranscodFromDetailTemplate(thirdPart.getId(), parentIdTemplate, sourceIDS, m.indexUpdateId, t.getOverrideTranscodValue() != null, detailTemplate, ATranscodValue.CONTEXT_SOURCE.THIRDPART, forceTranscodToThirdPart);
                if(transcodExist.getTranscodExist() == TranscodExist.FLAG_SOURCE.ME) {
                    // The trailing false is passed to the removal, unlike the four-argument call
                    // used for ADD_TRANSCOD above.
                    transcodValueService.removeValueByParentTemplateAndSource(parentIdTemplate, sourceIDS, m.indexUpdateId, t.getTranscodValue().getTranscodedValue(), false);
                }
                if(t.getOverrideTranscodValue() != null && transcodExist.getAccountTranscodExist() == TranscodExist.FLAG_SOURCE.ME){
                    transcodValueService.removeOverrideByParentTemplateAndSource(parentIdTemplate, thirdPart.getId(), m.indexUpdateId, t.getOverrideTranscodValue().getTranscodedValue());
                }
                return true;
            }
            return false;
        });

        String newDetailTemplate = Json.toJson(detailTemplate).toString();
        // Saves only on a real change, so reading a log list with no transcod effect writes
        // nothing.
        if(!newDetailTemplate.equals(oldDetailTemplate)){
            thirdPartDAO.save(thirdPart);
        }
        if(transcodRemoved){
            transcodValueService.removeUnusedTranscods();
        }
        // Runs after the source third party is handled, using the flags as they now stand.
        manageSaveSharedThirdPart(detailTemplate, extractorsChanged, sourceThirdParts);

    }

    /**
     * Copies the source third party's value flags onto every sharer's detail template for each
     * changed extractor. Each changed third party is saved once after all extractors are checked.
     */
    private void manageSaveSharedThirdPart(DetailTemplate detailTemplate, Set<String> idExtractors, Iterable<ThirdPart> thirdParts){
        if(detailTemplate == null){
            return;
        }
        Set<ThirdPart> thirdPartChanged = new HashSet<>();
        idExtractors.forEach(idExtractor -> {
            TranscodExist transcodExist = detailTemplate.getTranscodExistFromExtractor(idExtractor);
            thirdParts.forEach(t ->{
                DetailTemplate dTemplate = t.getDetailTemplateFromParentID(detailTemplate.getParentID());
                if(dTemplate != null){
                    TranscodExist sharedTranscodExist = dTemplate.getTranscodExistFromExtractor(idExtractor);
                    // Three cases: source has no entry and the sharer has one, so the sharer's
                    // entry is removed; sharer lacks an entry, so it is created with the source's
                    // value flag and a NOBODY account flag; both exist and differ, so only the
                    // value flag is aligned.
                    if(transcodExist == null){
                        if(sharedTranscodExist != null){
                            dTemplate.removeTranscodExist(idExtractor);
                            thirdPartChanged.add(t);
                        }
                    }else if(sharedTranscodExist == null){
                        dTemplate.changeTranscodExist(idExtractor, transcodExist.getTranscodExist(), TranscodExist.FLAG_SOURCE.NOBODY);
                        thirdPartChanged.add(t);
                    }else if(transcodExist.getTranscodExist() != sharedTranscodExist.getTranscodExist()){
                        sharedTranscodExist.setTranscodExist(transcodExist.getTranscodExist());
                        thirdPartChanged.add(t);
                    }
                }

            });

        });

        // Saving after the loops means a third party touched by several extractors is written
        // once.
        thirdPartChanged.forEach(thirdPartDAO::saveThirdPart);

    }

    /**
     * Same rules as the third-party variant but for one buyer: values are stored with only the
     * buyer's id as source, and no sharing has to be reconciled.
     */
    private void manageTranscodMessageBuyer(IndexUpdateLogList logList, Buyer buyer, String parentIdTemplate, boolean pForceTranscod){
        if(logList == null || buyer == null || parentIdTemplate == null){
            return;
        }
        DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(parentIdTemplate);
        if(detailTemplate == null){
            return;
        }
        String oldDetailTemplate = Json.toJson(detailTemplate).toString();
        List<String> idSourceOnlyBuyer = Collections.singletonList(buyer.getId());

        boolean transcodRemoved = logList.readMessage(m -> {
            if(m.isAbout(IndexUpdateMessageKey.OVERRIDE_ALL, DocIndexExtractor.class) || m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX)){
                boolean isRemove = m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX);
                String indexID = isRemove ? (String) m.value : ((DocIndexExtractor)m.value).getId();
                // Values under this index are removed for any OVERRIDE_ALL or REMOVE_INDEX
                // message, but the flag entry is removed only when the index itself was removed.
                transcodValueService.removeByParentTemplateSourceAndID(parentIdTemplate, idSourceOnlyBuyer, indexID);
                if(isRemove){
                    detailTemplate.removeTranscodExist(indexID);
                }
            }

            // A separate if rather than else-if, because a message matching the branch above
            // cannot also be ADD_TRANSCOD.
            if(m.isAbout(IndexUpdateMessageKey.ADD_TRANSCOD, TranscodTransport.class)){
                TranscodTransport t = (TranscodTransport) m.value;
                TranscodExist tExist = initTranscodFromDetailTemplate(buyer.getId(), parentIdTemplate, idSourceOnlyBuyer, m.indexUpdateId, t.getOverrideTranscodValue() != null, detailTemplate, ATranscodValue.CONTEXT_SOURCE.BUYER, pForceTranscod);

                if(tExist.getTranscodExist() == TranscodExist.FLAG_SOURCE.ME) {
                    transcodValueService.removeValueByParentTemplateAndSource(parentIdTemplate, idSourceOnlyBuyer, m.indexUpdateId, t.getTranscodValue().getTranscodedValue());
                    t.getTranscodValue().setId(null);
                    t.getTranscodValue().setIdSources(idSourceOnlyBuyer);
                    transcodValueService.save(t.getTranscodValue());
                }
                // Unlike the third-party variant, the override is saved whenever one is present,
                // whatever the account flag.
                if(t.getOverrideTranscodValue() != null){
                    transcodValueService.removeOverrideByParentTemplateAndSource(parentIdTemplate, buyer.getId(), m.indexUpdateId, t.getOverrideTranscodValue().getTranscodedValue());
                    t.getOverrideTranscodValue().setId(null);
                    t.getOverrideTranscodValue().setIdSources(idSourceOnlyBuyer);
                    transcodValueService.saveOverride(t.getOverrideTranscodValue());
                }
            }else if(m.isAbout(IndexUpdateMessageKey.REMOVE_TRANSCOD, TranscodTransport.class)) {
                TranscodTransport t = (TranscodTransport) m.value;
                // Called for its effect on the flags and stored values; removal then proceeds
                // whatever the flag.
                initTranscodFromDetailTemplate(buyer.getId(), parentIdTemplate, idSourceOnlyBuyer, m.indexUpdateId, t.getOverrideTranscodValue() != null, detailTemplate, ATranscodValue.CONTEXT_SOURCE.BUYER, pForceTranscod);
                transcodValueService.removeValueByParentTemplateAndSource(parentIdTemplate, idSourceOnlyBuyer, m.indexUpdateId, t.getTranscodValue().getTranscodedValue(), false);
                if(t.getOverrideTranscodValue() != null) {
                    transcodValueService.removeOverrideByParentTemplateAndSource(parentIdTemplate, buyer.getId(), m.indexUpdateId, t.getOverrideTranscodValue().getTranscodedValue(), false);
                }
                return true;
            }
            return false;
        });

        if(transcodRemoved){
            transcodValueService.removeUnusedTranscods();
        }

        // The snapshot is compared after the purge, and the buyer is saved only when its flags
        // changed.
        String newDetailTemplate = Json.toJson(detailTemplate).toString();
        if(!newDetailTemplate.equals(oldDetailTemplate)){
            buyerService.editBuyer(buyer);
        }
    }

    /**
     * Returns the flag entry for an index, creating it as MYPARENT/MYPARENT if absent. When
     * forceTranscod is set, inherited values are copied as records owned by the source and the
     * entry is marked ME. Example: new index, force on, override present, third-party context
     * gives MYPARENT values copied, value flag ME, inherited overrides copied, account flag ME.
     */
    private TranscodExist initTranscodFromDetailTemplate(String sourceID, String parentIdTemplate, List<String> sourceIDS, String indexID, boolean hasOverride, DetailTemplate detailTemplate, ATranscodValue.CONTEXT_SOURCE context, boolean forceTranscod){
        TranscodExist transcodExist = detailTemplate.getTranscodExistFromExtractor(indexID);
        if(transcodExist == null){
            transcodExist = new TranscodExist(indexID, TranscodExist.FLAG_SOURCE.MYPARENT, TranscodExist.FLAG_SOURCE.MYPARENT);
            detailTemplate.changeTranscodExist(transcodExist);
        }
        // An override where the account flag is NOBODY moves it to MYPARENT, so the forced path
        // below can copy inherited overrides.
        if(hasOverride){
            if(transcodExist.getAccountTranscodExist() == TranscodExist.FLAG_SOURCE.NOBODY){
                transcodExist.setAccountTranscodExist(TranscodExist.FLAG_SOURCE.MYPARENT);
            }
        }
        if(forceTranscod){
            // Only inherited values are copied. An entry already at ME keeps its own records, so
            // copying is not repeated. The -1, -1 arguments are passed unchanged to the loop
            // search.
            if(transcodExist.getTranscodExist() == TranscodExist.FLAG_SOURCE.MYPARENT) {
                Iterable<TranscodValue> transcodValues = transcodValueService.getTranscodValuesLoopSearch(context, sourceID, parentIdTemplate, indexID, -1, -1);
                transcodValues.forEach(tv -> {
                    tv.setId(null);
                    tv.setIdSources(sourceIDS);
                    transcodValueService.save(tv);
                });
            }
            transcodExist.setTranscodExist(TranscodExist.FLAG_SOURCE.ME);

            if(context == ATranscodValue.CONTEXT_SOURCE.THIRDPART && transcodExist.getAccountTranscodExist() == TranscodExist.FLAG_SOURCE.MYPARENT){
                Iterable<OverrideTranscodValue> overrideTranscodValues = transcodValueService.getOverrridesLoopSearch(context, sourceID, parentIdTemplate, indexID, -1, -1);
                overrideTranscodValues.forEach(tv -> {
                    tv.setId(null);
                    tv.setIdSources(Collections.singletonList(sourceID));
                    transcodValueService.saveOverride(tv);
                });
            }

            if(hasOverride){
                transcodExist.setAccountTranscodExist(TranscodExist.FLAG_SOURCE.ME);
            }
        }
        return transcodExist;
    }

    /**
     * Returns the buyer's template id for logging, or null when the buyer or a template is
     * missing. getTemplateFromBuyer may attach the generic template to the buyer along the way.
     */
    private String updateMessagesBuyerTemplate(IndexUpdateLogList pLedger, String pTemplateID, String pBuyerID, OBRequestInfo requestInfo) throws OBAlreadyProcessingException {
        Buyer buyer = buyerService.getBuyerByID(pBuyerID);
        if(buyer == null){
            return null;
        }
        Template template = getTemplateFromBuyer(buyer, pTemplateID, requestInfo.getUser());
        if(template == null){
            return null;
        }

        if (!getProgressionIndicator().start()) {
            throw new OBAlreadyProcessingException("Already processing update Messages");
        }
        getProgressionIndicator().setTokenUserID(requestInfo);
        // One item per third party of the buyer, matching the per-third-party increment in
        // updateMessagesBuyerTemplateAsync.
        getProgressionIndicator().setMaxItems(thirdPartDAO.countThirdPartsByBuyerID(buyer.getId()));

        getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        Patterns.ask(templateActor, new TemplateMessage.updateIndexLogListOnBuyerThirdPart(pLedger, template, buyer), 1000L);
        return template.getId();
    }

    /**
     * The buyer's template and values are updated with forcing on. Each of the buyer's third
     * parties is then updated with forcing off, so third parties keep inheriting unless they
     * already own a value.
     */
    public void updateMessagesBuyerTemplateAsync(IndexUpdateLogList logList, Template template, Buyer pBuyer){
        if(template.update(logList)){
            associatedTemplateDAO.save(template);
        }
        manageTranscodMessageBuyer(logList, pBuyer, template.getParentID(), true);

        Iterable<ThirdPart> thirdParts = thirdPartDAO.getAllThirdPartsByBuyerIDWithoutSort(pBuyer.getId());
        thirdParts.forEach(thirdPart -> {

            // Third parties without their own template for this parent are skipped, yet still
            // counted in the progression.
            Template thirdParTemplate = associatedTemplateService.loadIndexesByThirdPart(thirdPart, template.getParentID());
            if(thirdParTemplate != null){
                boolean updated = thirdParTemplate.update(logList);
                // Transcod handling runs whether or not the template changed, since transcod
                // messages may not touch the extractors.
                manageTranscodMessageThirdPart(logList, thirdPart, template.getParentID(), false);
                if(updated){
                    associatedTemplateDAO.save(thirdParTemplate);
                }
            }

            getProgressionIndicator().incrementCurrent();
        });

        getProgressionIndicator().terminate();
    }

    /**
     * Starts a one-item progression and sends the generic update to the template actor without
     * waiting for it.
     */
    private void updateMessagesGenericTemplate(IndexUpdateLogList logList, String pTemplateID, OBRequestInfo requestInfo) throws OBAlreadyProcessingException {
        if (!getProgressionIndicator().start()) {
            throw new OBAlreadyProcessingException("Already processing update Messages");
        }
        logger.debug("---- Start updateMessagesGenericTemplate ----");
        getProgressionIndicator().setTokenUserID(requestInfo);
        getProgressionIndicator().setMaxItems(1);
        getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        Patterns.ask(templateActor, new TemplateMessage.UpdateIndexLedgerOnGenericTemplate(logList, pTemplateID, requestInfo.getUser()), 1000L);
    }

    public void updateMessagesGenericTemplateAsync(IndexUpdateLogList logList, String pTemplateID, OBUser pUser){
        updateMessageGenericTemplateApply(logList, pTemplateID);
        getProgressionIndicator().incrementCurrent();
        getProgressionIndicator().terminate();
    }

    /**
     * The extractor list is copied before update so sub-indexes of a grouped index removed by the
     * update can still be found when its transcod values are cleared.
     */
    private void updateMessageGenericTemplateApply(IndexUpdateLogList logList, String pTemplateID){
        Template template = dao.getGenericIndexesTemplateByID(pTemplateID);
        if(template == null){
            return;
        }
        List<DocIndexExtractor> extractors = new ArrayList<>(template.getExtractors());

        // The document type's display list is updated only when the template itself changed.
        // Transcod messages are applied whether or not it changed.
        if(template.update(logList)){
            dao.saveGenericIndexesTemplate(template);
            updateDocTypeIndexesToDisplay(logList, template);
        }
        manageTranscodMessageGenericTemplate(logList, pTemplateID, extractors);
    }

    /**
     * Permet de maintenir la listes d'indexes à afficher sur l'écran de capture à jout
     */
    private void updateDocTypeIndexesToDisplay(IndexUpdateLogList logList, Template template) {
        DocumentType documentType = documentTypeDAO.getByID(template.getDocumentType());
        List<String> addedIndex = new ArrayList<>();
        List<String> removedIndex = new ArrayList<>();

        // Collects the net add and remove ids in message order. An ADD that follows a REMOVE of
        // the same id cancels it, so that index stays displayed and is not added twice.
        logList.readMessage(m ->{
            if(m.isAbout(IndexUpdateMessageKey.ADD_INDEX)){
                if(!removedIndex.removeIf(i -> i.equals(m.indexUpdateId))) {
                    addedIndex.add(m.indexUpdateId);
                }
            }else if(m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX)){
                removedIndex.add(m.indexUpdateId);
            }
            return true;
        });

        removedIndex.forEach(documentType::removeIndexFromDisplayList);
        addedIndex.forEach(documentType::addIndexToDisplay);

        // The document type is saved only when the log list held index additions or removals.
        if(!removedIndex.isEmpty() || !addedIndex.isEmpty()){
            documentTypeDAO.save(documentType);
        }
    }

    /**
     * Applies transcod parts of the log list at generic level, where TAG_NOBODY is the only
     * source. Added values are saved as new records without first removing earlier ones.
     */
    private void manageTranscodMessageGenericTemplate(IndexUpdateLogList logList, String parentIdTemplate, List<DocIndexExtractor> pOldTemplatesExtractor){
        if(logList == null || parentIdTemplate == null){
            return;
        }
        List<String> ids = Collections.singletonList(TAG_NOBODY);

        boolean transcodRemoved = logList.readMessage(m -> {
            if(m.isAbout(IndexUpdateMessageKey.OVERRIDE_ALL, DocIndexExtractor.class) || m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX)){
                boolean isRemove = m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX);
                String indexID = isRemove ? (String) m.value : ((DocIndexExtractor)m.value).getId();
                transcodValueService.removeByParentTemplateSourceAndID(parentIdTemplate, ids, indexID);
                if(isRemove){
                    // On removal, values of the removed grouped index's sub-indexes are also
                    // cleared, using the extractor list from before the update.
                    removeTranscodValueOfSubIndexes(parentIdTemplate, pOldTemplatesExtractor, ids, indexID);
                }
            }

            if(m.isAbout(IndexUpdateMessageKey.ADD_TRANSCOD, TranscodTransport.class)) {
                TranscodTransport t = (TranscodTransport) m.value;
                t.getTranscodValue().setId(null);
                t.getTranscodValue().setIdSources(ids);
                transcodValueService.save(t.getTranscodValue());
            }else if(m.isAbout(IndexUpdateMessageKey.REMOVE_TRANSCOD, TranscodTransport.class)) {
                TranscodTransport t = (TranscodTransport) m.value;
                transcodValueService.removeValueByParentTemplateAndSource(parentIdTemplate, ids, m.indexUpdateId, t.getTranscodValue().getTranscodedValue(), false);
                return true;
            }
            return false;
        });
        if(transcodRemoved){
            transcodValueService.removeUnusedTranscods();
        }
    }

    /**
     * Finds the extractor with the given id in the old list, where the last match wins. Only a
     * grouped extractor has sub-index values to clear. For any other kind, or for no match,
     * nothing happens.
     */
    private void removeTranscodValueOfSubIndexes(String parentIdTemplate, List<DocIndexExtractor> pOldTemplatesExtractor, List<String> ids, String pPossibleParentIndexID) {
        DocIndexExtractor idx = null;

        for (DocIndexExtractor i: pOldTemplatesExtractor) {
            if(i.getId() != null && i.getId().equals(pPossibleParentIndexID)){
                idx = i;
            }
        }

        if(idx instanceof DocIndexGroupedExtractor){
            DocIndexGroupedExtractor groupedExtractor = (DocIndexGroupedExtractor) idx;
            if(groupedExtractor.getDocIndexExtractorImpls() != null){
                groupedExtractor.getDocIndexExtractorImpls().forEach(i -> transcodValueService.removeByParentTemplateSourceAndID(parentIdTemplate, ids, i.getId()));
            }
        }
    }

    /**
     * Returns quietly when the generic template is gone, so updateAllTemplatesAsync still reaches
     * terminate.
     */
    private void updateMessagesBuyersAndThirdPartsTemplate(IndexUpdateLogList pLogList, String pTemplateID, OBUser pUser, boolean pAllTemplateType) throws DaoDatabaseException, OBAlreadyProcessingException {
        Template generic = dao.getGenericIndexesTemplateByID(pTemplateID);
        if(generic == null){
            return;
        }

        updateMessagesBuyersAndThirdPartsTemplateAsync(pLogList, generic, pUser, pAllTemplateType);
    }

    /**
     * Updates every associated template in scope, one progression increment each, then applies
     * transcod messages to every buyer and each of its third parts for each parent id in scope.
     * Example: 3 buyers and 2 generic templates of the type give 6 buyer passes, plus each buyer's
     * third parts for both.
     */
    public void updateMessagesBuyersAndThirdPartsTemplateAsync(IndexUpdateLogList logList, Template pSourceTemplate, OBUser pUser, boolean pAllTemplateType){

        Iterable<Template> templatesToUpdate = pAllTemplateType ? associatedTemplateDAO.getAllTemplatesByDocumentType(pSourceTemplate.getDocumentType()) : associatedTemplateDAO.getTemplateByParentID(pSourceTemplate.getParentID());

        templatesToUpdate.forEach(template -> {
            if(template.update(logList)){
                associatedTemplateDAO.save(template);
            }
            getProgressionIndicator().incrementCurrent();
        });

        List<String> parentIdTemplates;
        if(pAllTemplateType){
            // With ALL, every generic template of the document type is a parent; otherwise only
            // the source's parent id.
            parentIdTemplates = Streams.stream(dao.getGenericIndexesTemplateByType(pSourceTemplate.getDocumentType())).map(Template::getParentID).collect(Collectors.toList());
        }else{
            parentIdTemplates = Collections.singletonList(pSourceTemplate.getParentID());
        }
        Iterable<Buyer> buyers = buyerService.getAllBuyers();

        buyers.forEach(buyer -> parentIdTemplates.forEach(parentTemplateID -> {
            // Forcing is off at this level, so buyers and third parties change only the values
            // they already own.
            manageTranscodMessageBuyer(logList, buyer, parentTemplateID, false);
            Iterable<ThirdPart> thirdParts = thirdPartDAO.getAllThirdPartsByBuyerIDWithoutSort(buyer.getId());
            thirdParts.forEach(thirdPart -> {
                manageTranscodMessageThirdPart(logList, thirdPart, parentTemplateID, false);
            });
        }));
    }

    /**
     * Drops the pending log list at once, without waiting for expiry, so the next bundle starts a
     * new list.
     */
    public void forceResetIndexUpdateLedger(){
        indexUpdateLedgerExpirable = null;
    }
}
