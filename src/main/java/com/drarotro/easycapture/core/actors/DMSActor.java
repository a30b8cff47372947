/*
 * Akka actor that hands each SendDocument message to DMSService.sendDocumentAsync. It passes the
 * DMS type id, document, values and user in that order. Messages of any other type are ignored,
 * and no reply is sent.
 */
package com.drarotro.easycapture.core.actors;

import akka.actor.UntypedAbstractActor;

import com.drarotro.easycapture.core.actors.messages.DMSMessage;
import com.drarotro.easycapture.core.services.dms.DMSService;

import javax.inject.Inject;

public class DMSActor extends UntypedAbstractActor {
    private final DMSService dmsService;
    @Inject
    public DMSActor(DMSService dmsService) {
        this.dmsService = dmsService;
    }

    @Override
    public void onReceive(Object msg) {
        if( msg instanceof DMSMessage.SendDocument ){
            DMSMessage.SendDocument params = ( DMSMessage.SendDocument ) msg;
            dmsService.sendDocumentAsync( params.idDMSType, params.documentBean, params.values, params.user );
        }
    }
}
