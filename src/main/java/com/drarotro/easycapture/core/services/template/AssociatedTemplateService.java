/*
 * Keeps the templates attached to buyers and to their third parts: it loads them, suggests them,
 * shares and unshares them, and creates, edits and deletes them. Each buyer or third part holds
 * DetailTemplate entries keyed by a parent template id; each entry points at a concrete Template
 * id and carries TranscodExist flags, and transcoding values are stored separately through
 * TranscodValueService. Create, edit and delete run in two steps. The synchronous method checks
 * its input, starts the shared progressionIndicator and sets its size, then sends a
 * TemplateMessage to the template actor. The matching public *Async method does the database work,
 * advances the indicator and terminates it. Sharing and unsharing run synchronously and switch
 * entries between template ids, copying, re-sourcing or removing transcod values to match.
 */
package com.drarotro.easycapture.core.services.template;

import akka.actor.ActorRef;
import akka.pattern.Patterns;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.drarotro.common.request.OBRequestInfo;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.ProgressionIndicator;
import com.drarotro.easycapture.core.actors.messages.TemplateMessage;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.SuggestedTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.keyword.TemplateKeywordService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;
import com.drarotro.easycapture.core.services.template.transcod.TranscodValueService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.bson.types.ObjectId;

/**
 * Class to handle associated template service
 */
public class AssociatedTemplateService {

    private final AssociatedTemplateDAO associatedTemplateDAO;

    private final DocumentTypeDAO documentTypeDAO;

    private final ThirdPartDAO thirdPartDAO;

    private final BuyerDAO buyerDAO;

    /**
     * Shared by all template changes. The synchronous methods claim it with start() and size it,
     * and the asynchronous methods increment it and terminate it, so only one non-silent change
     * can run at a time.
     */
    private final ProgressionIndicator progressionIndicator;

    /**
     * Receives the TemplateMessage requests. Every send in this class is an ask whose future is
     * ignored, so callers never wait for the actor or see its result.
     */
    private final ActorRef asyncActor;

    private final TemplateKeywordService templateKeywordService;

    private final TranscodValueService transcodValueService;

    private final LogService logService;

    private final MessagesI18n messagesI18n;

    @Inject
    public AssociatedTemplateService(AssociatedTemplateDAO associatedTemplateDAO,
                                    ThirdPartDAO thirdPartDAO, BuyerDAO buyerDAO,
                                    DocumentTypeDAO documentTypeDAO, TemplateKeywordService templateKeywordService,
                                    TranscodValueService transcodValueService,
                                    LogService pLogService,
                                    MessagesI18n pMessagesI18n,
                                    @Named("TemplateProgressionIndicator") ProgressionIndicator progressionIndicator, @Named(value = "TemplateActor") ActorRef pTemplateActor) {
        this.associatedTemplateDAO = associatedTemplateDAO;
        this.thirdPartDAO = thirdPartDAO;
        this.buyerDAO = buyerDAO;
        this.progressionIndicator = progressionIndicator;
        this.asyncActor = pTemplateActor;
        this.templateKeywordService = templateKeywordService;
        this.documentTypeDAO = documentTypeDAO;
        this.transcodValueService = transcodValueService;
        this.logService = pLogService;
        this.messagesI18n = pMessagesI18n;
    }

    /**
     * Load the index of previous template by third part id
     *
     * @param pThirdPartID the thirdpart id
     * @return indexes template
     */
    public Template loadIndexesByThirdPart(String pThirdPartID, String pParentID) {
        // Resolves the third part by id, then delegates to the overload below. If no third part is
        // found, the result is null.
        Template result;
        ThirdPart thirdPart;

        thirdPart = thirdPartDAO.getThirdPartTemplateById(pThirdPartID);
        result = loadIndexesByThirdPart(thirdPart, pParentID);

        return result;
    }

    /**
     * Load the index of previous template
     *
     * @param pThirdPart the thirdpart
     * @return indexes template
     */
    public Template loadIndexesByThirdPart(ThirdPart pThirdPart, String pParentID) {
        // Stays null when the third part is null, so callers must handle a null template.
        Template result = null;

        if (pThirdPart != null) {
            // The third part maps the parent template id to its own concrete template id, which is
            // then loaded.
            result = associatedTemplateDAO.getByID(pThirdPart.getTemplateID(pParentID));
            // The third part has no template yet for this parent, so one is built from the buyer's
            // template and stored for it.
            if (result == null) {
                // If it's the first use of a template, the rules are sucked up
                // from the buyer level
                Buyer buyer = buyerDAO.getByID(pThirdPart.getBuyerID());

                // The buyer is read again inside loadIndexesByBuyer. If the buyer id is null or
                // empty, that call returns null and nothing is persisted.
                result = loadIndexesByBuyer(pThirdPart.getBuyerID(), pParentID);
                if (result != null && buyer != null) {
                    // The id is cleared before saving so that the third part gets its own template
                    // document instead of sharing the buyer's. The new id is read back from result
                    // when the DetailTemplate is built.
                    result.setId(null);
                    associatedTemplateDAO.save(result);
                    // The new entry takes the transcod flags that the buyer exposes to children
                    // for this parent id, so the third part starts with the buyer's rules.
                    pThirdPart.addAssociatedTemplate(
                            new DetailTemplate(result,
                                    buyer.getTranscodExistForChild(result.getParentID())));
                    // Saved only after the template, because the entry stores the template's
                    // freshly assigned id.
                    thirdPartDAO.save(pThirdPart);
                }
            }
        }

        return result;
    }

    /**
     * Load the index of previous template
     *
     * @param buyer the buyer
     * @return indexes template
     */
    public Template loadIndexesByBuyer(Buyer buyer, String pParentID) {
        // Returns null for a null buyer without querying the template DAO.
        Template result = null;
        if (buyer != null) {
            result = associatedTemplateDAO.getByID(buyer.getTemplateID(pParentID));
        }
        return result;
    }

    /**
     * Load the index of previous template
     *
     * @param buyerID the buyer id
     * @return indexes template
     */
    public Template loadIndexesByBuyer(String buyerID, String pParentID) {
        Template result = null;
        Buyer buyer;

        // A null or empty id returns null without any database access.
        if (buyerID != null && !buyerID.isEmpty()) {
            buyer = buyerDAO.getByID(buyerID);
            result = loadIndexesByBuyer(buyer, pParentID);
        }

        return result;
    }

    /**
     * Get template by it's id
     *
     * @param templateID the template is
     * @return the template
     */
    public Template getTemplateByID(String templateID) {
        return associatedTemplateDAO.getByID(templateID);
    }

    /**
     * Get templates by there parentID
     *
     * @param pParentID the parent id
     * @return the iterable of associated template
     */
    public Iterable<Template> getTemplateByParentID(String pParentID) {
        return associatedTemplateDAO.getTemplateByParentID(pParentID);
    }

    /**
     * Check if template is already shared
     *
     * @param pTemplateID template id
     * @return true if more that one thirdpart share this template
     */
    public boolean isShared(String pTemplateID) {
        // A null or empty id counts as not shared, without querying the DAO.
        if (pTemplateID != null && !pTemplateID.isEmpty()) {
            return thirdPartDAO.isSharedAssociatedTemplate(pTemplateID);
        } else {
            return false;
        }
    }

    /**
     * Get suggested template for thirdpart (by similar name)
     *
     * @param pThirdpartName  the thirdpart name
     * @param pTemplateID     the template id
     * @param pTemplateParent the parent template id
     * @param pUser           the user
     * @param pLimit          the max nomber of suggestion
     * @return list of suggested template
     */
    public List<SuggestedTemplate> getSuggestedTemplate(String pThirdpartName, String pTemplateID,
                                                        String pTemplateParent, OBUser pUser, int pLimit) {
        // Runs parallel to similarTemplate: index i of similarTemplate holds the template id of
        // suggestion i. The index lookup in the else branch relies on both lists always being
        // appended together.
        List<SuggestedTemplate> suggestedTemplates = new ArrayList<>();

        List<String> similarTemplate = new ArrayList<>();

        Iterator<ThirdPart> possibleSimilarThirdParts = thirdPartDAO
                .getAllSharableThirdPartsBySimilarName(pThirdpartName, pTemplateParent, pTemplateID, null)
                .iterator();

        // The limit counts distinct template ids, not third parts scanned. A limit of zero or less
        // returns an empty list.
        while (possibleSimilarThirdParts.hasNext() && similarTemplate.size() < pLimit) {
            ThirdPart thirdPart = possibleSimilarThirdParts.next();

            // The buyer's name is exposed as context only when the user may access that buyer.
            // Otherwise the suggestion stays anonymous.
            boolean isNotAnonymous = pUser.canAccessBuyer(thirdPart.getBuyerID());
            String templateID = thirdPart.getTemplateID(pTemplateParent);

            // Third parts with no template for this parent are skipped and do not count against
            // the limit.
            if (templateID == null) {
                continue;
            }

            // The first third part seen for a template decides its suggested name. Later third
            // parts using the same template can only add context or set the shared mark.
            if (!similarTemplate.contains(templateID)) {
                SuggestedTemplate suggestedTemplate = new SuggestedTemplate(templateID);
                if (isNotAnonymous) {
                    Buyer buyer = buyerDAO.getByID(thirdPart.getBuyerID());
                    if (buyer != null) {
                        suggestedTemplate.setSuggestedContext(buyer.getName());
                    }
                }
                suggestedTemplate.setSuggestedName(thirdPart.getName());
                suggestedTemplates.add(suggestedTemplate);
                similarTemplate.add(templateID);
            } else {
                int indexSimilar = similarTemplate.indexOf(templateID);
                SuggestedTemplate suggestedTemplate = suggestedTemplates.get(indexSimilar);
                // Example: A (visible buyer) and then B both use template T. A sets the context,
                // so B sets alreadyShared. If A's buyer were hidden and B's visible, B would only
                // fill in the context and alreadyShared would stay false.
                if (suggestedTemplate.getSuggestedContext() == null) {
                    if (isNotAnonymous) {
                        Buyer buyer = buyerDAO.getByID(thirdPart.getBuyerID());
                        if (buyer != null) {
                            suggestedTemplate.setSuggestedContext(buyer.getName());
                        }
                    }
                } else {
                    suggestedTemplate.setAlreadyShared(true);
                }
            }
        }

        return suggestedTemplates;
    }
    
    /**
     * Merge all transcod free and thirdpart associated with one of the template onto the source one
     *
     * @param mainTemplateID   the source template
     * @param templateToMerge id of template to merge onto source one
     * @return the new template source id
     */
    public String shareTemplate(String mainTemplateID, String templateToMerge) {
        // Null or empty ids return null and change nothing.
        if (mainTemplateID != null && !mainTemplateID.isEmpty() &&
                templateToMerge != null && !templateToMerge.isEmpty()) {
            // A missing main template returns null before any third part or transcod value is
            // touched.
            Template mainTemplate = associatedTemplateDAO.getByID(mainTemplateID);
            if (mainTemplate == null) {
                return null;
            }

            // The parent id is the key used below to find each third part's DetailTemplate for
            // this template family.
            String mainTemplateParentID = mainTemplate.getParentID();


            // Get all thirdparts with the main template and with the template to merge
            Iterable<ThirdPart> sourceThirdParts = thirdPartDAO.getThirdPartAssociatedToTemplate(mainTemplateID);
            // These third parts will be moved onto the main template.
            Iterable<ThirdPart> thirdPardToShare = thirdPartDAO.getThirdPartAssociatedToTemplate(templateToMerge);


            // Every current holder of the main template. These ids become the sources of the
            // transcod values copied in buildOwnDetailTemplate. sourceThirdParts is iterated three
            // times, so the DAO iterable must be re-iterable.
            List<String> sourceThirdPartsID = Streams.stream(sourceThirdParts).map(ThirdPart::getId).collect(Collectors.toList());

            Iterator<ThirdPart> itThirdpart = sourceThirdParts.iterator();

            boolean alreadyShared = false;
            ThirdPart sourceThirdPart = null;

            // The first holder is treated as the source. The template already counts as shared
            // when a second holder exists.
            if (itThirdpart.hasNext()) {
                sourceThirdPart = itThirdpart.next();
                alreadyShared = itThirdpart.hasNext();
            }

            List<TranscodExist> transcodExists;
            // With no holder there are no own transcod values to copy, and the flags list is
            // empty.
            transcodExists = sourceThirdPart != null ? buildOwnDetailTemplate(sourceThirdPart, mainTemplateParentID, sourceThirdPartsID) : Collections.emptyList();

            // Only a template held by a single third part has its flags merged into that holder's
            // entry and saved here.
            if (!alreadyShared) {
                sourceThirdParts.forEach(f -> {
                    DetailTemplate detailTemplateF = f.getDetailTemplateFromParentID(mainTemplateParentID);
                    detailTemplateF.mergeTranscodExist(transcodExists);
                    thirdPartDAO.saveThirdPart(f);
                });
            }


            // A single DetailTemplate instance, holding the main template id and the source flags,
            // is attached to every merging third part.
            DetailTemplate detailTemplate = new DetailTemplate(mainTemplate, transcodExists);

            // Add it to all thirdpart who wants to share it
            List<String> idsThirdpartShared = new ArrayList<>();
            thirdPardToShare.forEach(thirdpart -> {
                DetailTemplate detailTemplateTh = thirdpart.getDetailTemplateFromParentID(mainTemplateParentID);
                // Each flag's account source is taken from the merging third part's own flag for
                // the same extractor. It falls back to NOBODY when that third part has no flag for
                // it.
                if (detailTemplateTh != null && detailTemplate.getTranscodExists() != null) {
                    transcodExists.forEach(transcodExist -> {
                        TranscodExist transcodExistTh = detailTemplateTh.getTranscodExistFromExtractor(transcodExist.getIdExtractor());
                        if (transcodExistTh != null) {
                            transcodExist.setAccountTranscodExist(transcodExistTh.getAccountTranscodExist());
                        } else {
                            transcodExist.setAccountTranscodExist(TranscodExist.FLAG_SOURCE.NOBODY);
                        }
                    });
                }
                thirdpart.addAssociatedTemplate(detailTemplate);
                thirdPartDAO.save(thirdpart);
                idsThirdpartShared.add(thirdpart.getId());
            });

            // Reset the source of transcod of shared template
            if (!idsThirdpartShared.isEmpty()) {
                // Only the first merged third part's id is passed as the source whose transcod
                // values are removed for this parent.
                transcodValueService.removeByParentTemplateAndSource(mainTemplateParentID, idsThirdpartShared.get(0));
            }

            // A single-holder template gets its rules copied for the new third parts. An already
            // shared one only gains the new ids as extra sources on its existing values.
            if (sourceThirdPart != null) {
                if (!alreadyShared) {
                    copyTranscodFromThirdPart(sourceThirdPart, mainTemplate, idsThirdpartShared);
                } else {
                    transcodValueService.addSharedSourceToTranscod(mainTemplateParentID, sourceThirdPart.getId(), idsThirdpartShared);
                }
            }

            // Remove templates not shared anymore
            associatedTemplateDAO.delete(templateToMerge);

            // The main template keeps its id, so the caller gets back the id it passed in.
            return mainTemplate.getId();
        } else {
            return null;
        }
    }
    
    /**
     * Add own transcod to detail template
     *
     * @param sourceThirdPart   the thirdpart source to link the transcod to
     * @param mainTemplateParentID the main template parent id
     * @param thirdPartIDs      the linked source thirdpart id
     * @return list of transcod exist
     */
    private List<TranscodExist> buildOwnDetailTemplate(ThirdPart sourceThirdPart, String mainTemplateParentID, List<String> thirdPartIDs) {

        // A source without an entry for this parent yields an empty flag list and copies nothing.
        DetailTemplate detailTemplate = sourceThirdPart.getDetailTemplateFromParentID(mainTemplateParentID);


        if (detailTemplate != null) {

            // The ids of the extractors for which the source third part has its own transcod
            // rules.
            List<String> extractorIDsChanged = detailTemplate.iGotMyOwnTranscod();

            extractorIDsChanged.forEach(eID -> {
                Iterable<TranscodValue> itTra = transcodValueService.getTranscodValuesLoopSearch(ATranscodValue.CONTEXT_SOURCE.THIRDPART, sourceThirdPart.getId(),
                        mainTemplateParentID, eID, -1, -1);

                itTra.forEach(it -> {
                    // Clearing the id and replacing the sources before saving stores each value
                    // again, linked to all holders of the main template.
                    it.setId(null);
                    it.setIdSources(thirdPartIDs);
                    transcodValueService.save(it);
                });
            });

            // The entry's own flag list is returned. shareTemplate then edits these TranscodExist
            // objects.
            return detailTemplate.getTranscodExists();
        } else {
            return Collections.emptyList();
        }


    }

    /**
     * Copy transcod from a thirdpart to other thirdpart
     *
     * @param thirdpartSource   the thirdpart to get transcod from
     * @param template       the template source to link the new transcod rule from
     * @param listIdsToAdd the ids of thirdpart to link transcod to
     */
    private void copyTranscodFromThirdPart(ThirdPart thirdpartSource, Template template, List<String> listIdsToAdd) {

        DetailTemplate dT = thirdpartSource.getDetailTemplateFromParentID(template.getParentID());

        // Does nothing if the third part has no entry for the template's parent or the template
        // has no extractors.
        if (dT != null && template.getExtractors() != null) {

            // A set, so ids gathered from several extractors are not repeated. It lives outside
            // the loop and grows across extractors.
            Set<String> idsToAdd = new HashSet<>(listIdsToAdd);

            template.getAllSimpleDocIndexExtractor().forEach(e -> {
                TranscodExist tE = dT.getTranscodExistFromExtractor(e.getId());

                // Extractors whose flag is missing or NOBODY have no rules to copy.
                boolean transcodExist = tE != null && tE.getTranscodExist() != TranscodExist.FLAG_SOURCE.NOBODY;

                if (transcodExist) {
                    Iterable<TranscodValue> itTra = transcodValueService.getTranscodValuesLoopSearch(ATranscodValue.CONTEXT_SOURCE.THIRDPART, thirdpartSource.getId(),
                            template.getParentID(), e.getId(), -1, -1);

                    // Example: listIdsToAdd [B] and first value sources [A] give copies for {A,
                    // B}. The iterable is iterated twice, so it must be re-iterable.
                    if (itTra.iterator().hasNext()) {
                        idsToAdd.addAll(itTra.iterator().next().getIdSources());
                        transcodValueService.copyTranscodFor(itTra, new ArrayList<>(idsToAdd));
                    }
                }
            });
        }
    }

    /**
     * Remove a shared template from a thirdpart
     * by duplicating the template, save it and associate it to the thirdpart removing one from all others
     *
     * @param thirdPartID      thirdPartID external id
     * @param sharedTemplateID id of the template to unshare
     */
    public String unshareTemplate(String thirdPartID, String sharedTemplateID) {
        // Null or empty ids return null without any change.
        if (thirdPartID != null && !thirdPartID.isEmpty() &&
                sharedTemplateID != null && !sharedTemplateID.isEmpty()) {

            ThirdPart thirdPart = thirdPartDAO.getByID(thirdPartID);
            Template unsharedTemplate = associatedTemplateDAO.getByID(sharedTemplateID);

            // If either lookup fails, null is returned before anything is saved.
            if (thirdPart == null || unsharedTemplate == null) {
                return null;
            }

            // Cleared so the save stores a private copy. The shared template stays in place for
            // the other third parts.
            unsharedTemplate.setId(null);

            associatedTemplateDAO.save(unsharedTemplate);

            // Gives this third part its own transcod values for the parent, separate from the
            // other sharers.
            transcodValueService.unSharedTranscodFor(thirdPart.getId(), unsharedTemplate.getParentID());

            DetailTemplate oldDetailTemplate = thirdPart.getDetailTemplateFromParentID(unsharedTemplate.getParentID());

            // The old flags carry over to the private copy, so the third part keeps the rule
            // settings it had.
            List<TranscodExist> transcodExists = oldDetailTemplate != null ? oldDetailTemplate.getTranscodExists() : Collections.<TranscodExist>emptyList();

            thirdPart.addAssociatedTemplate(new DetailTemplate(unsharedTemplate, transcodExists));

            thirdPartDAO.save(thirdPart);

            // The id of the new private copy, assigned by the save above.
            return unsharedTemplate.getId();
        } else {
            return null;
        }
    }

    /**
     * Delete operations are executed by the template actor. That's why this action message is sent thru Actor.
     *
     * @param pAssociatedTemplateID the id of AssociatedTemplate to delete
     * @param pSilently             If true, this action doesn't modify progress indicator.
     * @param pBuyerID              the buyer id
     * @throws OBAlreadyProcessingException occurs if a template change is already processing
     */
    public void delete(String pBuyerID, List<String> pAssociatedTemplateID, boolean pSilently, OBRequestInfo requestInfo) throws OBAlreadyProcessingException {

        // Returns quietly, without touching the indicator or sending a message, when the ids or
        // the buyer are null.
        if (pAssociatedTemplateID == null || pBuyerID == null) {
            return;
        } else if (!pSilently) {
            // A silent delete never claims the indicator, so it is not blocked by a change already
            // in progress.
            if (!progressionIndicator.start()) {
                throw new OBAlreadyProcessingException("Already processing template change");
            } else {
                progressionIndicator.setTokenUserID(requestInfo);
                // An initial size. deleteAsync resets it to the buyer's third-party count on the
                // buyer path, but keeps it on the generic path.
                progressionIndicator.setMaxItems(3);
                progressionIndicator.setStatus(PROGRESSION_STATUS.IN_PROGRESS);
            }
        }

        // Fire-and-forget ask with a 1000 ms timeout. The deletion happens later, and its failures
        // never reach this caller.
        Patterns.ask(asyncActor, new TemplateMessage.DeleteBuyerTemplate(pBuyerID, pAssociatedTemplateID, pSilently), 1000);
    }

    /**
     * Template deletion (Asynchronous method)
     *
     * @param pAssociatedTemplateIDs AssociatedTemplate to delete
     * @param pSilently              If true, this action doesn't modify progress indicator.
     * @param pBuyerID               the buyer id
     */
    public void deleteAsync(List<String> pAssociatedTemplateIDs, String pBuyerID, boolean pSilently) {
        // The generic constant targets every template derived from the given parent ids, not the
        // templates of one buyer.
        if (!pBuyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
            Buyer buyer = buyerDAO.getByID(pBuyerID);

            if (buyer != null) {
                // Forget all AssociatedTemplate ID listed to buyer templates properties
                pAssociatedTemplateIDs.forEach(associatedTemplateID -> {
                    // The ids in the list are parent template ids: they are used to look up the
                    // buyer's entry, not a concrete template.
                    DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(associatedTemplateID);
                    if (detailTemplate != null) {
                        // The concrete template is deleted only when this buyer is its sole
                        // holder. Buyers that share it keep it.
                        if (buyerDAO.countSharedBuyerTemplate(detailTemplate.getId()) == 1) {
                            associatedTemplateDAO.delete(detailTemplate.getId());
                        }


                        if (detailTemplate.hasAtLeastOneOwnTranscod()) {
                            transcodValueService.removeByParentTemplateAndSource(associatedTemplateID, buyer.getId());
                        }
                        templateKeywordService.deleteKeywords(buyer.getId(), detailTemplate.getId());
                    }
                });

                if (!pSilently) {
                    progressionIndicator.incrementCurrent();
                    // The size switches to the number of third parts, matching the one increment
                    // per third part below.
                    progressionIndicator.setMaxItems(thirdPartDAO.countThirdPartsByBuyerID(pBuyerID));
                }

                // Forget all AssociatedTemplate ID listed to buyer thirdparts templates properties.
                Iterable<ThirdPart> thirdParts = thirdPartDAO.getThirdPartsByBuyer(pBuyerID);

                thirdParts.forEach(thirdPart -> {

                    pAssociatedTemplateIDs.forEach(associatedTemplateID -> {
                        DetailTemplate dTemplateThirdpart = thirdPart.getDetailTemplateFromParentID(associatedTemplateID);

                        if (dTemplateThirdpart != null) {
                            // An unshared third-party template is deleted along with its own
                            // transcod values. A shared one is kept, and only this third part's
                            // override values are removed.
                            if (!thirdPartDAO.isSharedAssociatedTemplate(dTemplateThirdpart.getId())) {
                                associatedTemplateDAO.delete(dTemplateThirdpart.getId());
                                if (dTemplateThirdpart.hasAtLeastOneOwnTranscod()) {
                                    transcodValueService.removeByParentTemplateAndSource(associatedTemplateID, thirdPart.getId());
                                }
                            } else if (dTemplateThirdpart.hasAtLeastOneOwnOverrideTranscod()) {
                                transcodValueService.removeOverrideByParentAndSource(associatedTemplateID, thirdPart.getId());
                            }
                        }
                    });


                    if (!pSilently) {
                        progressionIndicator.incrementCurrent();
                    }
                });
            }


        } else {
            // Removes every concrete template whose parent is one of the ids, then the keywords
            // tied to each parent.
            pAssociatedTemplateIDs.forEach(associatedTemplateDAO::deleteFromParentID);

            pAssociatedTemplateIDs.forEach(associatedTemplateID -> {
                templateKeywordService.deleteKeywordsFromParentID(pBuyerID, associatedTemplateID);
            });
            if (!pSilently) {
                progressionIndicator.incrementCurrent();
            }

        }

        // remove id from buyer
        pAssociatedTemplateIDs.forEach(associatedTemplateID -> {
            // Both branches reach this point: the parent ids are removed from the buyer, then from
            // all third parts of that buyer.
            buyerDAO.deleteAssociatedTemplate(pBuyerID, associatedTemplateID);
        });
        if (!pSilently) {
            progressionIndicator.incrementCurrent();
        }
        // remove id from all ThirdPart which are associated with the buyer
        pAssociatedTemplateIDs.forEach(associatedTemplateID -> {
            thirdPartDAO.deleteAssociatedTemplate(pBuyerID, associatedTemplateID);
        });

        if (!pSilently) {
            // Silent runs never terminate the indicator, because they never started it.
            progressionIndicator.terminate();
        }


    }

    /**
     * Create a new parametrized template (Synchronous method)
     *
     * @param pBuyerID  the buyer id
     * @param template the template
     * @param requestInfo the request info
     * @throws OBAlreadyProcessingException occurs if a template change is already processing
     */
    public void createTemplate(String pBuyerID, Template template, OBRequestInfo requestInfo) throws OBAlreadyProcessingException {
        // Invalid input returns before the indicator is claimed, so a rejected call never blocks
        // other changes.
        if (pBuyerID == null || template == null) {
            return;
        }

        DocumentType documentType = documentTypeDAO.getByID(template.getDocumentType());

        if (documentType == null) {
            return;
        }

        if (documentType.getThirdPartTypeID() == null) {
            return;
        }

        // A false start means another change holds the indicator, so the call fails instead of
        // queuing.
        if (!progressionIndicator.start()) {
            throw new OBAlreadyProcessingException("Already processing template change");
        }

        long countUpdate;

        // For the generic constant, the caller's template id is kept and the progress size is the
        // total third-party count. For a buyer, a fresh id is generated and the size is that
        // buyer's third parts of the document type's third-party type.
        if (pBuyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
            countUpdate = thirdPartDAO.count();
        } else {
            template.setId(ObjectId.get().toString());
            countUpdate = thirdPartDAO.countThirdPartsByBuyerIDAndType(pBuyerID, documentType.getThirdPartTypeID());
        }

        // The template becomes its own parent. Every copy saved later in createTemplateAsync keeps
        // this parent id, which ties the family together.
        template.setParentID(template.getId());
        // Transcod values are created under the application source before the template is handed
        // to the actor.
        transcodValueService.createTranscodFor(template, "APPLICATION_SOURCE");
        progressionIndicator.setTokenUserID(requestInfo);
        progressionIndicator.setMaxItems(countUpdate);
        progressionIndicator.setStatus(PROGRESSION_STATUS.IN_PROGRESS);

        // The actor receives the prepared template, the resolved document type and the requesting
        // user. Its result is ignored.
        Patterns.ask(asyncActor, new TemplateMessage.CreateTemplates(pBuyerID, template, documentType, requestInfo.getUser()), 1000);

    }

    /**
     * Template creation (Asynchronous method)
     *  @param pBuyerID        the buyer id
     * @param pTemplate       the new template
     * @param documentType the document type
     * @param user         the user
     */
    public void createTemplateAsync(String pBuyerID, Template pTemplate, DocumentType documentType,
                                    OBUser user) {
        // For the generic constant, every buyer gets its own copy. Clearing the id before each
        // save makes the shared pTemplate object produce a new document per buyer.
        if (pBuyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
            Iterable<Buyer> buyers = buyerDAO.getAllBuyers(null);
            for (Buyer buyer : buyers) {
                pTemplate.setId(null);
                associatedTemplateDAO.save(pTemplate);
                // The buyer's flags are generated in buyer context for this template before the
                // third parts inherit them.
                buyer.addAssociatedTemplate(new DetailTemplate(pTemplate,
                        transcodValueService.generateTranscodExistList(pTemplate, buyer.getId(),
                                ATranscodValue.CONTEXT_SOURCE.BUYER)));
                buyerDAO.saveBuyer(buyer);
                createNewTemplateOnBuyersThirdPart(buyer, pTemplate, documentType, user);
            }
        } else {
            Buyer buyer = buyerDAO.getByID(pBuyerID);
            if (buyer != null) {
                // A specific buyer's template is saved with the id generated in createTemplate,
                // and its transcod values are then created under the buyer's id.
                associatedTemplateDAO.save(pTemplate);

                transcodValueService.createTranscodFor(pTemplate, buyer.getId());

                buyer.addAssociatedTemplate(new DetailTemplate(pTemplate,
                        transcodValueService.generateTranscodExistList(pTemplate, buyer.getId(),
                                ATranscodValue.CONTEXT_SOURCE.BUYER)));
                buyerDAO.saveBuyer(buyer);
                createNewTemplateOnBuyersThirdPart(buyer, pTemplate, documentType, user);
            }
        }
        // Terminated on every path, including an unknown buyer, so the indicator claimed in
        // createTemplate is always released.
        progressionIndicator.terminate();

    }

    /**
     * Create new template inside the buyer thirdparts of the same document type
     *
     * @param buyer            Buyer being edited
     * @param template         the template
     * @param documentType the document Type
     * @param user             the user
     */
    private void createNewTemplateOnBuyersThirdPart(Buyer buyer, Template template,
                                                    DocumentType documentType, OBUser user) {
        // Only third parts of the document type's third-party type get a copy, which matches the
        // count used to size the indicator.
        Iterable<ThirdPart> thirdParts = thirdPartDAO.getThirdPartsByBuyerAndType(buyer.getId(),
                documentType.getThirdPartTypeID());
        for (ThirdPart thirdPart : thirdParts) {
            // Each third part gets its own document. Because template is reused, its id ends as
            // that of the last copy saved, or the buyer's copy when there are no third parts, and
            // that id appears in the creation log.
            template.setId(null);
            associatedTemplateDAO.save(template);
            // Each entry takes the buyer's child flags for this parent, so the third parts inherit
            // the buyer's rule settings.
            thirdPart.addAssociatedTemplate(new DetailTemplate(template, buyer.getTranscodExistForChild(template.getParentID()) ));
            thirdPartDAO.saveThirdPart(thirdPart);
            progressionIndicator.incrementCurrent();
        }
        // Two log entries are written after the loop: a buyer update and a template creation.
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.buyer.update"),
                Log.ACTION.UPDATE, Log.TOPIC.BUYERS, buyer.getId(), user.getLogin()));
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.template.create") + " "
                + template.getName(), Log.ACTION.ADD, Log.TOPIC.TEMPLATES, template.getId(),
                user.getLogin()));

    }

    /**
     * Template Edition (Synchronous method)
     *
     * @param pBuyerID  the buyer id
     * @param template the template
     * @param requestInfo the requestInfo
     * @throws OBAlreadyProcessingException occurs if a template change is already processing
     */
    public void editTemplate(String pBuyerID, Template template, OBRequestInfo requestInfo) throws OBAlreadyProcessingException {
        // A template without an id is ignored. pBuyerID must not be null, since equals is called
        // on it below.
        if (template.getId() == null) {
            return;
        }

        DocumentType documentType = documentTypeDAO.getByID(template.getDocumentType());

        if (documentType == null) {
            return;
        }

        if (documentType.getThirdPartTypeID() == null) {
            return;
        }

        // Claimed only after validation, so a rejected edit leaves the indicator free.
        if (!progressionIndicator.start()) {
            throw new OBAlreadyProcessingException("Already processing template change");
        }

        long countUpdate;

        // For the generic constant, the size is the number of templates whose parent is this
        // template's id. Otherwise it is the buyer's third parts of the matching type.
        if (pBuyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
            countUpdate = associatedTemplateDAO.countTemplateByParentID(template.getId());
        } else {
            countUpdate = thirdPartDAO.countThirdPartsByBuyerIDAndType(pBuyerID, documentType.getThirdPartTypeID());
        }

        progressionIndicator.setTokenUserID(requestInfo);
        progressionIndicator.setMaxItems(countUpdate);
        progressionIndicator.setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        
        // Fire-and-forget. The actual update happens later in editTemplateAsync.
        Patterns.ask(asyncActor, new TemplateMessage.EditTemplates(pBuyerID, template, requestInfo.getUser()), 1000);
    }

    /**
     * Template Edition (Asynchronous method)
     *
     * @param pBuyerID  the buyer id
     * @param pTemplate the parametrized template set by user
     * @param pUser the user
     */
    public void editTemplateAsync(String pBuyerID, Template pTemplate, OBUser pUser) {
        Iterable<Template> templates;
        if (pBuyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
            // The generic edit reaches every template derived from the parent.
            templates = associatedTemplateDAO.getTemplateByParentID(pTemplate.getParentID());
        } else {
            // Collects the concrete ids used by the buyer and by each of its third parts for this
            // parent.
            List<String> idS = new ArrayList<>();
            Buyer buyer = buyerDAO.getByID(pBuyerID);

            DetailTemplate detailTemplate = buyer != null ? buyer.getDetailTemplateFromParentID(pTemplate.getParentID()) : null;
            if (detailTemplate != null) {
                idS.add(detailTemplate.getId());
            }

            Iterable<ThirdPart> thirdParts = thirdPartDAO.getThirdPartsByBuyer(pBuyerID);

            thirdParts.forEach(thirdPart -> {
                DetailTemplate dTemplate = thirdPart.getDetailTemplateFromParentID(pTemplate.getParentID());

                if (dTemplate != null) {
                    idS.add(dTemplate.getId());
                }
            });
            // Only those ids whose template has the edited document type are updated.
            templates = associatedTemplateDAO.getTemplatesByIdAndDocumentType(idS, Collections.singletonList(pTemplate.getDocumentType()));
        }

        if (templates != null) {
            for (Template templateAssociated : templates) {
                // Each stored template takes the edited header through updateHeaderTemplate and is
                // saved one at a time, advancing the progress by one.
                templateAssociated.updateHeaderTemplate(pTemplate);
                associatedTemplateDAO.save(templateAssociated);
                progressionIndicator.incrementCurrent();
            }
        }

        // Save log
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.template.update") + " "
                + pTemplate.getName(), Log.ACTION.ADD, Log.TOPIC.TEMPLATES, pTemplate.getId(), pUser.getLogin()));

        // Always reached after the log is sent, so the indicator is released even when no template
        // matched.
        progressionIndicator.terminate();
    }

    /**
     * Share pBuyerSource Buyer Templates Onto the pBuyerDestination buyer
     *
     * @param pBuyerSource       the ID of Buyer with source templates
     * @param pBuyerDestination  the ID of Buyer to merge templates onto this one
     * @param pTemplateParentID the template parent id
     */
    public void shareBuyerTemplates(String pBuyerSource, String pBuyerDestination, String pTemplateParentID) {

        Buyer buyerSource = buyerDAO.getByID(pBuyerSource);
        Buyer buyerDestination = buyerDAO.getByID(pBuyerDestination);


        // Nothing happens unless both buyers exist and the source has an entry for the parent.
        if (buyerDestination == null || buyerSource == null) {
            return;
        }

        DetailTemplate detailTemplateSource = buyerSource.getDetailTemplateFromParentID(pTemplateParentID);

        if (detailTemplateSource == null) {
            return;
        }

        DetailTemplate detailTemplateDestination = buyerDestination.getDetailTemplateFromParentID(pTemplateParentID);

        // The destination has no template for this parent, so it is pointed at the source's
        // template id. The source flags' account sources are reset to NOBODY.
        if (detailTemplateDestination == null) {

            List<TranscodExist> tESource = detailTemplateSource.getTranscodExists();

            if (tESource != null) {
                tESource.forEach(tE -> {
                    tE.setAccountTranscodExist(TranscodExist.FLAG_SOURCE.NOBODY);
                });
            }

            detailTemplateDestination = new DetailTemplate(detailTemplateSource.getId(), detailTemplateSource.getParentID(), tESource);

            buyerDestination.addAssociatedTemplate(detailTemplateDestination);
            buyerDAO.saveBuyer(buyerDestination);


        } else if (!detailTemplateDestination.getId().equals(detailTemplateSource.getId())) {
            List<TranscodExist> tESource = detailTemplateSource.getTranscodExists();
            if (tESource != null) {
                for (TranscodExist tE : tESource) {
                    TranscodExist tED = detailTemplateDestination.getTranscodExistFromExtractor(tE.getIdExtractor());
                    // Each flag's account source comes from the destination's flag for the same
                    // extractor, or NOBODY when the destination has none.
                    TranscodExist.FLAG_SOURCE ov = tED != null ? tED.getAccountTranscodExist() : TranscodExist.FLAG_SOURCE.NOBODY;
                    tE.setAccountTranscodExist(ov);
                }
            }

            Iterable<Buyer> buyersDestination = buyerDAO.getSharedBuyerTemplate(detailTemplateDestination.getId());

            List<String> idsBuyers = new ArrayList<>();

            // Each sharing buyer's entry is repointed to the source template id and saved. Its id
            // is collected for the transcod source update below.
            buyersDestination.forEach(buyer -> {
                DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(pTemplateParentID);
                detailTemplate.setId(detailTemplateSource.getId());
                transcodValueService.removeByParentTemplateAndSource(detailTemplateSource.getParentID(), buyerDestination.getId());
                buyerDAO.saveBuyer(buyer);
                idsBuyers.add(buyer.id);
            });

            // The moved buyers become extra sources of the source buyer's transcod values. The
            // destination's old template is then deleted.
            transcodValueService.addSharedSourceToTranscod(detailTemplateSource.getParentID(), buyerSource.getId(), idsBuyers);
            associatedTemplateDAO.delete(detailTemplateDestination.getId());
        } else {
            // Both buyers already use the same template, so nothing changes and the keywords are
            // left as they are.
            return;
        }

        // The source's keywords are copied to the destination under the parent id. This runs for
        // both the new-entry case and the merge case.
        Iterable<ITemplateKeyword> templateKeywords = templateKeywordService.getKeywordsByTemplateID(buyerSource.getId(),
                detailTemplateSource.getId());

        templateKeywordService.updateBuyerKeyword(buyerDestination.getId(), pTemplateParentID, Lists.newArrayList(templateKeywords));


    }

    /**
     * Unshare pBuyer Template
     *
     * @param pBuyer       the ID of Buyer with shared templates
     * @param pTemplateParentID the template parent id to unshare
     */
    public void unShareBuyerTemplates(String pBuyer, String pTemplateParentID) {
        Buyer buyer = buyerDAO.getByID(pBuyer);

        if (buyer == null) {
            return;
        }

        DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(pTemplateParentID);

        if (detailTemplate != null) {
            // Unsharing only happens when more than one buyer uses this template. A sole holder is
            // left unchanged.
            if (buyerDAO.countSharedBuyerTemplate(detailTemplate.getId()) > 1) {
                Template template = associatedTemplateDAO.getByID(detailTemplate.getId());

                if (template == null) {
                    return;
                }

                // Cleared so the save stores a private copy of the template for this buyer.
                template.setId(null);

                associatedTemplateDAO.save(template);

                transcodValueService.unSharedTranscodFor(buyer.getId(), detailTemplate.getParentID());
                // Must run before the entry's id changes, because detailTemplate.getId() still
                // returns the old shared id that the keywords point at.
                templateKeywordService.changeTargetID(buyer.getId(), detailTemplate.getId(), template.getId());
                detailTemplate.setId(template.getId());
                // Saving the buyer stores the entry's new id, so from then on the buyer uses its
                // private copy.
                buyerDAO.saveBuyer(buyer);
            }
        }
    }

}
