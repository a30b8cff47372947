/*
 * Holder of immutable template messages. One deletes a buyer's templates, and two create or edit a
 * template for a buyer and user. Four others each carry an IndexUpdateLogList together with a
 * template or template ID, plus a buyer, a third part or a user. Every field is public, final and
 * set once from the constructor. Lists and objects are stored as passed, not copied. The holder's
 * private constructor keeps it uninstantiated.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateLogList;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

public class TemplateMessage {


    /**
     * Suppression d'un template buyer
     */
    public static class DeleteBuyerTemplate {
        public final String buyerID;
        public final List<String> associatedTemplateID;
        /**
         * Copied from pSilently.
         */
        public final boolean silently;

        public DeleteBuyerTemplate(final String buyerID, final List<String> associatedTemplateID, boolean pSilently) {
            this.buyerID = buyerID;
            this.associatedTemplateID = associatedTemplateID;
            this.silently = pSilently;
        }
    }

    /**
     * Création de template
     */
    public static class CreateTemplates {
        public final String buyerID;
        public final Template template;

        /**
         * Only creation carries a document type; EditTemplates has just the buyer, the template
         * and the user.
         */
        public final DocumentType documentType;

        public final OBUser user;

        public CreateTemplates(final String buyerID, final Template pTemplate, final DocumentType pDocumentType, final OBUser pUser) {
            this.buyerID = buyerID;
            this.template = pTemplate;
            this.documentType = pDocumentType;
            this.user = pUser;
        }
    }


    /**
     * Mise à jour du template
     */
    public static class EditTemplates {
        public final String buyerID;
        public final Template template;
        public final OBUser user;


        public EditTemplates(String buyerID, Template pTemplate, final OBUser pUser) {
            this.buyerID = buyerID;
            this.template = pTemplate;
            this.user = pUser;
        }
    }


    /**
     * Keeps its lower-camel name as declared. Its log list is in a field called ledger rather than
     * logList, so code reading it must use that name.
     */
    public static class updateIndexLogListOnBuyerThirdPart {
        public final IndexUpdateLogList ledger;
        public final Template template;
        public final Buyer buyer;

        public updateIndexLogListOnBuyerThirdPart(IndexUpdateLogList pLedger, Template pTemplate, Buyer pBuyer) {
            this.ledger = pLedger;
            this.template = pTemplate;
            this.buyer = pBuyer;
        }
    }

    /**
     * Carries a user, a template ID, a log list and a flag.
     */
    public static class UpdateIndexLedgerOnTypeBuyersAndThirdParts {

        public final IndexUpdateLogList logList;
        public final String templateID;
        public final OBUser user;
        /**
         * Set from isAllTemplates.
         */
        public final boolean allTemplateType;

        /**
         * The arguments run user, template ID, log list, flag, which differs from the field order
         * and from UpdateIndexLedgerOnGenericTemplate. Because the first three types all differ, a
         * swapped call fails to compile, but both booleans must be read carefully.
         */
        public UpdateIndexLedgerOnTypeBuyersAndThirdParts(OBUser pUser, String pTemplateID, IndexUpdateLogList pLogList, boolean isAllTemplates) {
            this.logList = pLogList;
            this.templateID = pTemplateID;
            this.user = pUser;
            this.allTemplateType = isAllTemplates;
        }
    }

    public static class UpdateIndexLedgerOnGenericTemplate {

        public final IndexUpdateLogList logList;
        public final String templateID;
        public final OBUser user;

        /**
         * The arguments run log list, template ID, user, which is the reverse of the constructor
         * above.
         */
        public UpdateIndexLedgerOnGenericTemplate(IndexUpdateLogList pLogList, String pTemplateID, OBUser pUser) {
            this.logList = pLogList;
            this.templateID = pTemplateID;
            this.user = pUser;
        }
    }

    public static class UpdateIndexLedgerOnThirdPart {
        public final IndexUpdateLogList logList;
        public final Template template;
        public final ThirdPart thirdPart;

        /**
         * The arguments follow the field order: log list, template, third part.
         */
        public UpdateIndexLedgerOnThirdPart(IndexUpdateLogList pLogList, Template pTemplate, ThirdPart pThirdPart) {
            this.logList = pLogList;
            this.template = pTemplate;
            this.thirdPart = pThirdPart;
        }
    }


    /**
     * Private so only the nested messages are created.
     */
    private TemplateMessage() {
    }
}
