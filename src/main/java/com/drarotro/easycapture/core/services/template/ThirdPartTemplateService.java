/*
 * Manages third-party templates through the generic template DAO; each template holds a list of
 * document index extractors and is tied to one third-party type ID. init seeds a template for the
 * supplier and client types. editIndex and deleteIndex rewrite a template's extractor list and
 * save the whole template before sending an audit log. getFromBuyer gathers the templates behind a
 * buyer's document types, and bestTemplateFromInfos picks the template whose extractor IDs overlap
 * most with the keys of a map of captured values.
 */
package com.drarotro.easycapture.core.services.template;

import com.google.inject.Inject;
import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.document.DocumentTypeService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThirdPartTemplateService {

    private final GenericThirdPartTemplateDAO genericThirdPartTemplateDAO;
    private final ExtractorsProvider extractorsProvider;
    private final LogService logService;
    private final MessagesI18n messagesI18n;
    private final DocumentTypeService documentTypeService;

    @Inject
    public ThirdPartTemplateService(GenericThirdPartTemplateDAO pGenericThirdPartTemplateDAO, ExtractorsProvider pExtractorsProvider,
                                    LogService pLogService, MessagesI18n pMessagesI18n, DocumentTypeService pDocumentTypeService){
        this.genericThirdPartTemplateDAO = pGenericThirdPartTemplateDAO;
        this.extractorsProvider = pExtractorsProvider;
        this.logService = pLogService;
        this.messagesI18n = pMessagesI18n;
        this.documentTypeService = pDocumentTypeService;
    }

    /**
     * Seeding happens once per type: a template is created only when the DAO returns none for that
     * type ID, so repeated calls leave existing templates and their edited extractors untouched.
     * Each new template is built with a null ID.
     */
    public void init(ThirdPartType typeSupplier, ThirdPartType typeClient) {
        if (genericThirdPartTemplateDAO.getByThirdPartType(typeSupplier.getId()) == null) {
            ThirdPartTemplate thirdPartSupplierIndexesTemplate = new ThirdPartTemplate(null, extractorsProvider.provideDocIndexExtractorSupplierIdentifier(), true, typeSupplier.getId(), 10);
            genericThirdPartTemplateDAO.save(thirdPartSupplierIndexesTemplate);
        }
        if (genericThirdPartTemplateDAO.getByThirdPartType(typeClient.getId()) == null) {
            ThirdPartTemplate thirdPartClientIndexesTemplate = new ThirdPartTemplate(null, extractorsProvider.provideDocIndexExtractorClientIdentifier(), true, typeClient.getId(), 10);
            genericThirdPartTemplateDAO.save(thirdPartClientIndexesTemplate);
        }
    }

    public ThirdPartTemplate loadByThirdPartType(String thirdPartType) {
        return genericThirdPartTemplateDAO.getByThirdPartType(thirdPartType);
    }

    /**
     * Replaces the extractor that has the same ID as pExtractor by removing by that ID and then
     * adding the new one, so the order of these two calls matters. Returns null without saving or
     * logging when the template ID is unknown; otherwise it returns the argument itself.
     */
    public DocIndexExtractor editIndex(String pTemplateID, DocIndexExtractor pExtractor, OBUser pUser){
        ThirdPartTemplate template = genericThirdPartTemplateDAO.getByID(pTemplateID);
        if (template == null) {
            return null;
        }
        template.removeIndexByID(pExtractor.getId());
        template.addExtractors(pExtractor);
        genericThirdPartTemplateDAO.save(template);

        // The log is sent only after the save, with the template ID as its target and the user's
        // login as author, so pUser must not be null here.
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdpart.template.update.index"), Log.ACTION.UPDATE, Log.TOPIC.THIRDPART_TEMPLATES, template.getId(), pUser.getLogin()));

        return pExtractor;
    }

    /**
     * An unknown template ID is ignored without notice: nothing is saved or logged, and the caller
     * is not told.
     */
    public void deleteIndex(String pTemplateID, String pExtractorID, OBUser pUser){
        ThirdPartTemplate template = genericThirdPartTemplateDAO.getByID(pTemplateID);
        if (template == null) {
            return;
        }
        template.removeIndexByID(pExtractorID);
        genericThirdPartTemplateDAO.save(template);
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.template.field.update.buyer"), Log.ACTION.DELETE, Log.TOPIC.THIRDPART_TEMPLATES, template.getId(), pUser.getLogin()));
    }

    public Iterable<ThirdPartTemplate> getFromBuyer(String pBuyerID){
        // On charge la liste des document types de l'acheteur
        //Puis charge le template associé au TypeTiers de ce document type et le rajoute à la liste que l'on renvoit
        Iterable<DocumentType> documentTypes = documentTypeService.getFromBuyer(pBuyerID);

        List<ThirdPartTemplate> thirdPartTemplatesBuyer = new ArrayList<>();
        documentTypes.forEach((DocumentType d) ->{
            String thirdPartTypeID = d.getThirdPartTypeID();
            //On regarde si on a déjà ajouté un template associé  au type du tiers
            if(thirdPartTypeID != null && thirdPartTemplatesBuyer.stream().noneMatch(t -> t.getThirdPartType().equals(thirdPartTypeID))){
                // When the DAO has no template for a type, nothing is added. The noneMatch check
                // then stays true, and the same type is looked up again for every later document
                // type that shares it.
                ThirdPartTemplate template = genericThirdPartTemplateDAO.getByThirdPartType(thirdPartTypeID);
                if(template != null)
                    thirdPartTemplatesBuyer.add(template);
            }
        });
        // The list keeps the order in which each third-party type first appears among the buyer's
        // document types.
        return thirdPartTemplatesBuyer;
    }

    /**
     * A null type returns 0 without touching the DAO; otherwise the count comes straight from
     * deleteByType.
     */
    public int deleteThirdPartTemplateFromType(String idThirdPartType){
        if(idThirdPartType == null)
            return 0;
        return genericThirdPartTemplateDAO.deleteByType(idThirdPartType);
    }

    public void save(ThirdPartTemplate thirdPartTemplate){
        genericThirdPartTemplateDAO.save(thirdPartTemplate);
    }

    /**
     * Scores each template by how many of its extractors have an ID present as a key in infos; the
     * map values are never read. Because the comparison is >=, ties go to the later template and
     * even a score of zero wins. Any non-empty list therefore yields a template, and only an empty
     * list or a null argument yields null. Example: scores A=2, B=2, C=1 give B.
     */
    public ThirdPartTemplate bestTemplateFromInfos(HashMap<String, OBPairValue<String, Boolean>> infos, List<ThirdPartTemplate> thirdPartTemplates){
        if(infos == null || thirdPartTemplates == null)
            return null;

        ThirdPartTemplate bestTemplate = null;
        long nbBestIndexMatch = 0L;
        for (ThirdPartTemplate template: thirdPartTemplates) {
            long nbIndexMatch = 0L;
            // A template whose extractor list is null scores 0 instead of failing, and it can
            // still be chosen when no template scores higher.
            if (template.getExtractorsImpl() !=  null)
                nbIndexMatch = template.getExtractorsImpl().stream().filter((DocIndexExtractor e) -> infos.containsKey(e.getId())).count();
            if(nbIndexMatch >= nbBestIndexMatch){
                bestTemplate = template;
                nbBestIndexMatch = nbIndexMatch;
            }

        }

        return bestTemplate;
    }
}
