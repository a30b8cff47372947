/*
 * Manages third-party types: saving them with a log entry and, for a new type, a default template,
 * and deleting a type with everything under it in two stages. delete reserves the shared
 * progression indicator, sizes it to the number of third parts of the type and sends a
 * DeleteThirdPartType message to the injected actor without waiting for the reply. deleteAsync
 * removes the type's templates, each third part with its detail templates and keywords, and
 * finally the type. It steps and then terminates that same indicator. While start() reports the
 * indicator busy, delete throws OBAlreadyProcessingException instead of sending a second message.
 */
package com.drarotro.easycapture.core.services.corporate;

import akka.actor.ActorRef;
import akka.pattern.Patterns;

import com.drarotro.common.request.OBRequestInfo;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.ProgressionIndicator;
import com.drarotro.easycapture.core.actors.messages.ThirdPartTypeMessage;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.ThirdPartKeywordDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.services.template.ThirdPartTemplateService;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * This class is the service managing the ThirdPartType object.
 * It defines the business logic and allow its test.
 *
 */
public class ThirdPartTypeService extends ProgressionIndicatorService {

    /**
     * Reads and deletes the type itself; deleteAsync also uses it to load the type before removing
     * anything, so the name is still available for the log.
     */
    private final ThirdPartTypeDAO thirdPartTypeDAO;
    private final ThirdPartDAO thirdPartDAO; // used on delete method
    private final AssociatedTemplateDAO associatedTemplateDAO; // used on delete method
    private final TemplateKeywordDAO templateKeywordDAO; // used on delete method
    private final ThirdPartKeywordDAO thirdPartKeywordDAO; // used on delete method
    private final ThirdPartTemplateService thirdPartTemplateService;
    /**
     * Actor that receives the DeleteThirdPartType message sent by delete; injected under the name
     * ThirdPartTypeActor.
     */
    private final ActorRef asyncActor;
    private final LogService logService;
    /**
     * Supplies the localised prefixes of the log messages written on create, update and delete.
     */
    private final MessagesI18n messageI18n;

    /**
     * Constructor for ThirdPartTypeService
     *
     * @param thirdPartTypeDAO
     * @param thirdPartDAO
     * @param associatedTemplateDAO
     * @param templateKeywordDAO
     * @param thirdPartKeywordDAO
     * @param thirdPartTemplateService
     * @param logService
     * @param messageI18n
     * @param progressionIndicator
     * @param pThirdPartTypeActor
     */
    @Inject
    public ThirdPartTypeService(
        ThirdPartTypeDAO thirdPartTypeDAO,
        ThirdPartDAO thirdPartDAO,
        AssociatedTemplateDAO associatedTemplateDAO,
        TemplateKeywordDAO templateKeywordDAO,
        ThirdPartKeywordDAO thirdPartKeywordDAO,
        ThirdPartTemplateService thirdPartTemplateService,
        LogService logService,
        MessagesI18n messageI18n,
        @Named("ThirdPartTypeProgressionIndicator") ProgressionIndicator progressionIndicator,
        @Named("ThirdPartTypeActor") ActorRef pThirdPartTypeActor) {
        // The named indicator becomes the base class's progression indicator, the one piece of
        // state shared between delete and deleteAsync.
        super(progressionIndicator);
        this.thirdPartTypeDAO = thirdPartTypeDAO;
        this.associatedTemplateDAO = associatedTemplateDAO;
        this.templateKeywordDAO = templateKeywordDAO;
        this.thirdPartDAO = thirdPartDAO;
        this.asyncActor = pThirdPartTypeActor;
        this.logService = logService;
        this.messageI18n = messageI18n;
        this.thirdPartKeywordDAO = thirdPartKeywordDAO;
        this.thirdPartTemplateService = thirdPartTemplateService;
    }

    /**
     * Start the asynchronous deletion of a given thirdPartType and all elements belonging to it (thirdParts, their templates and keywords)
     *
     * @param idThirdPartType
     */
    public void delete(final String idThirdPartType, final OBRequestInfo requestInfo) throws OBAlreadyProcessingException {
        // start() must succeed before anything else is touched, so a concurrent request fails here
        // and leaves the running deletion's counts alone.
        if (!this.getProgressionIndicator().start()) {
            throw new OBAlreadyProcessingException("Already processing thirdPartType change");
        }

        // The number of third parts becomes the indicator's maximum; deleteAsync increments once
        // per third part, so for 4 third parts the counter ends at 4 of 4.
        long countUpdate = thirdPartDAO.countThirdPartsByType(idThirdPartType);

        this.getProgressionIndicator().setTokenUserID(requestInfo);

        this.getProgressionIndicator().setMaxItems(countUpdate);
        this.getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);

        // The future returned by ask is discarded, so delete returns once the message is sent,
        // without waiting for the deletion; the 1000 ms value is only the ask timeout.
        Patterns.ask(asyncActor, new ThirdPartTypeMessage.DeleteThirdPartType(idThirdPartType, requestInfo.getUser()), 1000L);
    }

    /**
     * Asynchronous version of delete element
     *
     * @param idThirdPartType
     * @param dUser
     */
    public void deleteAsync(final String idThirdPartType, final OBUser dUser) {
        // A null or empty ID ends the indicator started by delete and returns without deleting or
        // logging anything.
        if (idThirdPartType == null || idThirdPartType.isEmpty()) {
            this.getProgressionIndicator().terminate();
            return;
        }

        ThirdPartType thirdPartType = thirdPartTypeDAO.getByID(idThirdPartType);

        // An unknown ID is handled the same way, so the indicator is released rather than left
        // running.
        if (thirdPartType == null) {
            this.getProgressionIndicator().terminate();
            return;
        }

        // Templates attached to the type are removed before any third part is touched.
        thirdPartTemplateService.deleteThirdPartTemplateFromType(idThirdPartType);

        // For each thirdpart, clean its dependencies
        Iterable<ThirdPart> thirdParts = thirdPartDAO.getThirdPartsByType(idThirdPartType);

        for (ThirdPart t: thirdParts) {

            // Third parts without detail templates go straight to deleting their own keywords and
            // record.
            if (t.getDetailsTemplates() != null) {
                for (DetailTemplate dt: t.getDetailsTemplates()) {
                    // A detail template's keywords are deleted before the associated template with
                    // the same ID.
                    templateKeywordDAO.deleteKeywords(dt.getId());
                    associatedTemplateDAO.delete(dt.getId());
                }
            }
            // Delete thirdPart
            thirdPartKeywordDAO.deleteKeywords(t.getId());
            thirdPartDAO.delete(t.getId());
            // One step per third part deleted, matching the maximum set in delete.
            this.getProgressionIndicator().incrementCurrent();
        }

        // The type goes last, after every third part loaded for it; the name in the log comes from
        // the object loaded above, which is still in memory after this delete.
        thirdPartTypeDAO.delete(idThirdPartType);
        logService.sendAddLog(new Log(this.messageI18n.getMessage("log.message.thirdPartType.delete") + " : " + thirdPartType.getName(), Log.ACTION.DELETE, Log.TOPIC.THIRDPART_TYPE, idThirdPartType, dUser.getLogin()));

        this.getProgressionIndicator().terminate();
    }

    /**
     * Save given thirdPartType in DB
     *
     * @param thirdPartType
     * @param user
     */
    public void save(ThirdPartType thirdPartType, OBUser user) {
        // A null type is ignored: nothing is saved or logged.
        if (thirdPartType == null) {
            return;
        }

        // Check if new or update
        boolean creation = thirdPartType.getId() == null || thirdPartType.getId().isEmpty();
        // Save the thirdpart type
        thirdPartTypeDAO.save(thirdPartType);

        // Fill the thirdparttemplate for thirdPartType
        if (creation) {
            // Add default template content
            ThirdPartTemplate thirdPartSupplierIndexesTemplate = new ThirdPartTemplate(null, null, true, thirdPartType.getId(), 10);

            // Only a newly created type gets this default template, linked to it by the type's ID.
            thirdPartTemplateService.save(thirdPartSupplierIndexesTemplate);

            logService.sendAddLog(new Log(this.messageI18n.getMessage("log.message.thirdPartType.creation") + " : " + thirdPartType.getName(), Log.ACTION.ADD, Log.TOPIC.THIRDPART_TYPE, thirdPartType.getId(), user.getLogin()));
        } else { // If an update
            logService.sendAddLog(new Log(this.messageI18n.getMessage("log.message.thirdPartType.update") + " : " + thirdPartType.getName(), Log.ACTION.UPDATE, Log.TOPIC.THIRDPART_TYPE, thirdPartType.getId(), user.getLogin()));
        }
    }

    /**
     * Return all thirdPartType
     *
     * @return
     */
    public Iterable<ThirdPartType> getAll() {
        return thirdPartTypeDAO.getAll();
    }

    /**
     * Return a thirdPartType by ID
     *
     * @param pID
     * @return
     */
    public ThirdPartType getByID(String pID) {
        return thirdPartTypeDAO.getByID(pID);
    }
}
