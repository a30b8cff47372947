/*
 * Akka actor that forwards DeleteDocType messages to DocumentTypeService.deleteAsync, passing the
 * document type id and the user taken from the message. Other messages are silently ignored, and
 * nothing is sent back.
 */
package com.drarotro.easycapture.core.actors;

import akka.actor.UntypedAbstractActor;

import com.drarotro.easycapture.core.actors.messages.DocTypeMessage;
import com.drarotro.easycapture.core.services.document.DocumentTypeService;

import javax.inject.Inject;

public class DocTypeActor extends UntypedAbstractActor {
    private final DocumentTypeService documentType;

    @Inject
    public DocTypeActor( DocumentTypeService pDocumentType ) {
        documentType = pDocumentType;
    }

    @Override
    public void onReceive(Object msg) {
        if( msg instanceof DocTypeMessage.DeleteDocType ){
            DocTypeMessage.DeleteDocType params = (DocTypeMessage.DeleteDocType) msg;
            documentType.deleteAsync( params.idDocType, params.dUser );
        }
    }
}
