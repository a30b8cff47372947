/*
 * Akka actor that forwards each DeleteThirdPartType message to ThirdPartTypeService.deleteAsync,
 * passing the third-party type id and user from the message. Other message types are ignored, and
 * nothing is sent back to the sender.
 */
package com.drarotro.easycapture.core.actors;

import akka.actor.UntypedAbstractActor;

import com.drarotro.easycapture.core.actors.messages.ThirdPartTypeMessage;
import com.drarotro.easycapture.core.services.corporate.ThirdPartTypeService;

import javax.inject.Inject;

public class ThirdPartTypeActor extends UntypedAbstractActor {
    private final ThirdPartTypeService thirdPartTypeService;
    @Inject
    public ThirdPartTypeActor( ThirdPartTypeService thirdPartTypeService) {
        this.thirdPartTypeService = thirdPartTypeService;
    }

    @Override
    public void onReceive(Object msg) {
        if( msg instanceof ThirdPartTypeMessage.DeleteThirdPartType ){
            ThirdPartTypeMessage.DeleteThirdPartType params = (ThirdPartTypeMessage.DeleteThirdPartType) msg;
            thirdPartTypeService.deleteAsync( params.idThirdPartType, params.dUser );
        }
    }
}
