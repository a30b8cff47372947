/*
 * Akka actor that dispatches template messages to two services. Deleting, creating and editing
 * buyer templates go to AssociatedTemplateService. Index and log-list updates for buyer, generic
 * and third-party templates go to TemplateLoader. Each branch casts the message and passes its
 * fields to the matching async method. No reply is sent, and a message matching no branch is
 * dropped.
 */
package com.drarotro.easycapture.core.actors;

import akka.actor.UntypedAbstractActor;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.actors.messages.TemplateMessage;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.template.TemplateLoader;

public class TemplateActor extends UntypedAbstractActor {
    private final TemplateLoader templateLoader;
    private final AssociatedTemplateService associatedTemplateService;

    @Inject
    public TemplateActor( TemplateLoader pTemplateLoader, AssociatedTemplateService passociatedTemplateService ) {
        templateLoader = pTemplateLoader;
        associatedTemplateService = passociatedTemplateService;
    }

    @Override
    public void onReceive(Object msg) {
        // The branches are tested in order with instanceof and the first match wins, so if one
        // message class ever extended another, the earlier check would take it.
        if( msg instanceof TemplateMessage.DeleteBuyerTemplate ){
            TemplateMessage.DeleteBuyerTemplate params = (TemplateMessage.DeleteBuyerTemplate) msg;
            associatedTemplateService.deleteAsync( params.associatedTemplateID, params.buyerID, params.silently );
        }
        else if( msg instanceof TemplateMessage.CreateTemplates ){
            TemplateMessage.CreateTemplates params = (TemplateMessage.CreateTemplates) msg;
            associatedTemplateService.createTemplateAsync( params.buyerID, params.template, params.documentType, params.user );
        }
        else if( msg instanceof TemplateMessage.EditTemplates ){
            TemplateMessage.EditTemplates params = (TemplateMessage.EditTemplates) msg;
            associatedTemplateService.editTemplateAsync( params.buyerID, params.template, params.user);
        }
        else if( msg instanceof TemplateMessage.updateIndexLogListOnBuyerThirdPart ){
            TemplateMessage.updateIndexLogListOnBuyerThirdPart params = (TemplateMessage.updateIndexLogListOnBuyerThirdPart) msg;
            templateLoader.updateMessagesBuyerTemplateAsync(params.ledger, params.template, params.buyer);
        }
        else if( msg instanceof TemplateMessage.UpdateIndexLedgerOnTypeBuyersAndThirdParts ){
            TemplateMessage.UpdateIndexLedgerOnTypeBuyersAndThirdParts params = (TemplateMessage.UpdateIndexLedgerOnTypeBuyersAndThirdParts) msg;
            // The user, template id, log list and allTemplateType from the message are passed in
            // that order.
            templateLoader.updateAllTemplatesAsync(
                    params.user,
                    params.templateID,
                    params.logList,
                    params.allTemplateType
            );
        }
        else if( msg instanceof TemplateMessage.UpdateIndexLedgerOnGenericTemplate ){
            TemplateMessage.UpdateIndexLedgerOnGenericTemplate params = (TemplateMessage.UpdateIndexLedgerOnGenericTemplate) msg;
            // The generic and third-party updates take the log list first, whereas the buyer
            // update starts with the ledger.
            templateLoader.updateMessagesGenericTemplateAsync( params.logList, params.templateID, params.user );
        }
        else if( msg instanceof TemplateMessage.UpdateIndexLedgerOnThirdPart ){
            TemplateMessage.UpdateIndexLedgerOnThirdPart params = (TemplateMessage.UpdateIndexLedgerOnThirdPart) msg;
            templateLoader.updateMessagesThirdPartTemplateAsync( params.logList, params.template, params.thirdPart );
        }
    }
}
