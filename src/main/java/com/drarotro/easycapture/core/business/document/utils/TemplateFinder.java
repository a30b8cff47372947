/*
 * Picks the template to assign to a document for its buyer, in a fixed order. A buyer that is not
 * third-party sharable, has exactly one document type and exactly one template for it gets that
 * template. Otherwise the buyer's own keywords are scored against the document's zoned words by
 * the engine, favorite keywords first. If that fails, sharable buyers have other buyers' templates
 * scored the same way, and any hit is only recorded as a suggestion on the bean, never returned.
 * Last, when the app's default document type is one of the buyer's types, a buyer template of that
 * type or the generic default template is returned.
 */
package com.drarotro.easycapture.core.business.document.utils;

import com.drarotro.beehive.engine.BeeHiveEngine;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.SuggestedIndexTemplate;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.keyword.TemplateKeywordService;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import scala.jdk.CollectionConverters;

public class TemplateFinder {

    private final AppInformationDAO appInformationDAO;
    private final TemplateLoader templateLoader;
    private final AssociatedTemplateService associatedTemplateService;
    private final BeeHiveEngine engine;
    private final BuyerService buyerService;
    private final TemplateKeywordService templateKeywordService;

    @Inject
    public TemplateFinder(AppInformationDAO appInformationDAO
            , TemplateLoader templateLoader
            , BeeHiveEngine engine
            , BuyerService buyerService
            , AssociatedTemplateService associatedTemplateService
                        , TemplateKeywordService templateKeywordService
                          ) {
        this.appInformationDAO = appInformationDAO;
        this.templateLoader = templateLoader;
        this.engine = engine;
        this.buyerService = buyerService;
        this.associatedTemplateService = associatedTemplateService;
        this.templateKeywordService = templateKeywordService;
    }

    /**
     * Returns null when the document is missing, the buyer cannot be reloaded by ID or it has no
     * document types. The buyer is re-read through the service, so every later step uses the
     * returned buyer's types, templates and sharable flag.
     */
    public Template apply(RDocument rdocument, DocumentBean pBean){
        // Clears suggestions first, so a run that finds nothing leaves no suggestion from an
        // earlier call on the bean.
        pBean.setSuggestedIndexTemplate(null);
        Buyer buyer = pBean.getBuyer();

        if(buyer != null){
            buyer = buyerService.getBuyerByID(buyer.getId());
        }
        if(rdocument == null || buyer == null || buyer.getDocTypes() == null || buyer.getDocTypes().isEmpty() ){
            return null;
        }

        Template firstTemplate = null;
        //FIND FIRST tryToFindFirstOnlyOneTemplate
        if(!buyer.getThirdPartSharable()) {
            firstTemplate = tryToFindFirstOnlyOneTemplate(buyer);
        }

        if(firstTemplate == null) {
            //FIND LOCAL TEMPLATE
            List<ITemplateKeyword> keywords = getTemplateKeywordsFromBuyer(pBean,buyer);
            // Non-favorite keywords are scored only when no favorite-matched template belongs to
            // the buyer.
            firstTemplate = findTemplateWithKeywords(buyer,pBean,keywords.stream().filter(k->k.getFavorite()).collect(Collectors.toList()));
            if(firstTemplate == null){
                firstTemplate = findTemplateWithKeywords(buyer,pBean,keywords.stream().filter(k->!k.getFavorite()).collect(Collectors.toList()));
            }
        }
        if(firstTemplate != null){
            return firstTemplate;
        }

        //TRY shared templates (3rd parties)
        Template suggestedTemplate = findBestSharedTemplate(pBean, buyer);
        // A shared hit has already been added to the bean as a suggestion, so returning null here
        // leaves assignment to the user. A null from the shared search falls through to the
        // default-type step.
        if(suggestedTemplate != null){
            //sharedTemplate is suggested only, we never assign them
            return null;
        }
        //Step 3 Use DefaultDocumentTypeInformation + defaultTemplateGeneric and try to find the most match
        String type = appInformationDAO.getAppInformation().getDefaultDocumentType();
        if(type == null){
            return null;
        }
        boolean buyerKnowType = buyer.getDocTypes().contains(type);
        if(buyerKnowType == true){
            return findBestBuyerTemplateFromDocumentType(buyer, type);
        }

        return null;
    }

    /**
     * Walks the buyer's detail templates whose loaded template has the given type. One that is the
     * generic default or a direct child of it is returned at once; otherwise the last matching
     * template wins, and the generic default (possibly null) is used when none match. Example with
     * default G: templates A (parent P) then B (parent G) sets A as best, then returns B.
     */
    private Template findBestBuyerTemplateFromDocumentType(Buyer buyer, String type) {

        Template bestBuyerTemplate = null;
        Template defaultGenericIndexTemplate =
                templateLoader.loadDefaultIndexesGenericTemplateByType(type);

        for (DetailTemplate d : buyer.getDetailsTemplates()) {
            Template template = associatedTemplateService.getTemplateByID(d.getId());
            if (template != null && template.getDocumentType().equals(type)) {
                if( defaultGenericIndexTemplate != null && (template.getId().equals(defaultGenericIndexTemplate.getId()) || template.getParentID().equals(defaultGenericIndexTemplate.getId()))){
                    return template; //find cescendttant of default generic
                }
                bestBuyerTemplate = template;
            }
        }
        return bestBuyerTemplate!=null?bestBuyerTemplate:defaultGenericIndexTemplate;
    }

    private Template findBestSharedTemplate(DocumentBean pBean, Buyer pBuyer) {
        // Only sharable buyers may search other buyers' templates.
        if(!pBuyer.getThirdPartSharable()){
            return null;
        }
        Iterable<Buyer> sharedBuyers = buyerService.getShareableBuyers();
        //find keywords from the shared buyers
        List<ITemplateKeyword> keywords = getTemplateKeywords(pBean,pBuyer,sharedBuyers);

        // Same favorites-first order as the local search, but against keywords gathered from the
        // shareable buyers.
        Template template = findTemplateFromKeyword(pBean, sharedBuyers,keywords.stream().filter(k->k.getFavorite()).collect(Collectors.toList()));
        if(template == null){
            template = findTemplateFromKeyword(pBean, sharedBuyers,keywords.stream().filter(k->!k.getFavorite()).collect(Collectors.toList()));
        }
        return template;
    }

    /**
     * Converts the Java iterables to Scala for the engine; the resulting map is keyed by template
     * ID and passed on to build suggestions.
     */
    private Template findTemplateFromKeyword(DocumentBean pBean, Iterable<Buyer> sharedBuyers, List<ITemplateKeyword> keywords) {
        Map<Object, Double> weightResult = engine.applyWeightedZone(
                CollectionConverters.IterableHasAsScala(pBean.getRdocument().getZonedWords()).asScala(),
                CollectionConverters.IterableHasAsScala(keywords).asScala()
        );
        return getTemplateFromWeightedResult(pBean, sharedBuyers, weightResult);
    }

    /**
     * Gathers keywords from shareable buyers for templates the given buyer does not already own.
     */
    private List<ITemplateKeyword> getTemplateKeywords(DocumentBean pBean, Buyer pBuyer, Iterable<Buyer> sharedBuyers) {

        List<ITemplateKeyword> keywords = new ArrayList<>();

        //workingArray of templateID already handled, so we dont find twice the same
        List<String> templateIDsHandled = pBuyer.getDetailsTemplates().stream().map(d->d.getId()).collect(Collectors.toList());

        sharedBuyers.forEach(
                buyer -> {
                    List<String> templatesToAddKeywords = new ArrayList<>();
                    buyer.getDetailsTemplates().stream()
                            .filter(d->!templateIDsHandled.contains(d.getId()))
                            .forEach(d->{
                                //find the template if the buyerhave the same type
                                templateIDsHandled.add(d.getId());
                                Template template =  associatedTemplateService.getTemplateByID(d.getId());
                                // A shared template counts only when its document type is one the
                                // shared buyer itself declares.
                                if(template != null && buyer.getDocTypes().contains(template.getDocumentType())){
                                    templatesToAddKeywords.add(d.getId());
                                }
                            });

                    if(!templatesToAddKeywords.isEmpty()){
                        // Once any template qualifies, every keyword of that shared buyer for the
                        // requesting buyer's doc types is added, not just those of the qualifying
                        // templates.
                        TemplateKeywords tkeywords = templateKeywordService.getKeywordsByBuyerId(buyer.getId());
                        if (tkeywords != null) {
                            keywords.addAll(tkeywords.getKeywordsFromDocTypes(pBuyer.getDocTypes()));
                        }
                    }
                }
        );
        // Keyword zones are converted to percentages of the document rectangle, as is done for the
        // buyer's own keywords, before scoring.
        keywords.forEach(k->k.changeZoneInPercentFrom(pBean.getRdocument().getRectangle()));
        return keywords;
    }

    /**
     * Every result entry whose template maps to a shared buyer becomes a suggestion on the bean.
     * The returned template is the first non-null one in the map's iteration order, which is not
     * checked against weights here.
     */
    private Template getTemplateFromWeightedResult(DocumentBean pBean, Iterable<Buyer> sharedBuyers, Map<Object, Double> weightResult) {
        pBean.setSuggestedIndexTemplate(null);
        Template resultT = null;
        for (Map.Entry<Object, Double> result : weightResult.entrySet()) {
            Template bestTemplate = associatedTemplateService.getTemplateByID((String) result.getKey());
            SuggestedIndexTemplate suggestedBuyerTemplate = buildSuggestedTemplate(sharedBuyers,bestTemplate);

            if(suggestedBuyerTemplate != null) {
                pBean.addSuggestedIndexTemplate(suggestedBuyerTemplate);
            }
            if(resultT == null){
                resultT = bestTemplate;
            }
        }
        return resultT;
    }
    /**
     * Looks for a shared buyer whose detail template under the same parent is exactly this
     * template; the first such buyer wins. Returns null when none match, so no suggestion is
     * added.
     */
    private SuggestedIndexTemplate buildSuggestedTemplate(Iterable<Buyer> pSharedBuyers,Template pTemplate){
        if(pTemplate == null){
            return null;
        }
       for(Buyer buyer : pSharedBuyers){
           DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(pTemplate.getParentID());
           if(detailTemplate != null && detailTemplate.getId().equals(pTemplate.getId())) {
               return new SuggestedIndexTemplate(detailTemplate.getParentID(),
                       buyer.getId(),
                       detailTemplate.getId(), pTemplate.getDocumentType());
           }
       }
       return null;
    }


    /**
     * An empty or null keyword list returns null without calling the engine.
     */
    private Template findTemplateWithKeywords(Buyer buyer,DocumentBean pBean, List<ITemplateKeyword> keywords){
        if(keywords == null || keywords.isEmpty()){
            return null;
        }
        Map<Object, Double> templatesResult = engine.applyWeightedZone(
                CollectionConverters.IterableHasAsScala(pBean.getRdocument().getZonedWords()).asScala(),
                CollectionConverters.IterableHasAsScala(keywords).asScala()
        );
        if(templatesResult != null && !templatesResult.isEmpty())
        {
            // Results naming templates the buyer does not own, or that fail to load, are skipped;
            // the first usable one in iteration order is returned.
            for (Map.Entry<Object, Double> templateResult:templatesResult.entrySet()) {
                String templateID = (String) templateResult.getKey();
                if(buyer.hasTemplateID(templateID)){
                    Template template = associatedTemplateService.getTemplateByID(templateID);
                    if(template != null) {
                        return template;
                    }
                }
            }
        }
        return null;
    }

    private Template tryToFindFirstOnlyOneTemplate(Buyer buyer) {
        // Requires exactly one document type; with zero or several the shortcut does not apply.
        if(buyer.getDocTypes().size() != 1){
            return null;
        }
        Iterable<Template> templates =  buyerService.getTemplatesFromDocType(buyer,buyer.getDocTypes().get(0));
        if(templates != null){
            Iterator<Template> iterator = templates.iterator();
            // Two hasNext checks tell one template from several without counting them: two
            // templates give null, one gives that template.
            if(iterator.hasNext()) {
                Template firstTemplate = iterator.next();
                if(!iterator.hasNext()){
                    return firstTemplate;
                }
            }
        }
        return null;
    }

    private List<ITemplateKeyword> getTemplateKeywordsFromBuyer(DocumentBean pBean, Buyer buyer) {
        List<ITemplateKeyword> keywords = new ArrayList<>();
        TemplateKeywords tkeywords = templateKeywordService.getKeywordsByBuyerId(buyer.getId());
        // With no keyword record the empty list is returned, so the callers' stream filters still
        // work; found keywords get their zones converted to percentages in place.
        if (tkeywords != null) {
            keywords = tkeywords.getKeywordsFromDocTypes(buyer.getDocTypes());
            keywords.forEach(k->k.changeZoneInPercentFrom(pBean.getRdocument().getRectangle()));
        }
        return keywords;
    }
}
