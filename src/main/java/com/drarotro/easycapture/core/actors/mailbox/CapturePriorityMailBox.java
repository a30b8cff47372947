/*
 * Akka mailbox that ranks each message with a number from its priority generator. Akka serves
 * lower numbers first and keeps arrival order among equal numbers.
 */
package com.drarotro.easycapture.core.actors.mailbox;

import akka.actor.ActorSystem;
import akka.dispatch.PriorityGenerator;
import akka.dispatch.UnboundedStablePriorityMailbox;

import com.drarotro.easycapture.core.actors.messages.DMSMessage;
import com.drarotro.easycapture.core.actors.messages.ParamsDocumentMessage;
import com.typesafe.config.Config;

import play.Logger;

public class CapturePriorityMailBox extends UnboundedStablePriorityMailbox {

    /**
     * logger
     */
    private static final Logger.ALogger logger = Logger.of(CapturePriorityMailBox.class);

    public CapturePriorityMailBox(ActorSystem.Settings settings, Config config) {

        super(new PriorityGenerator() {
            @Override
            public int gen(Object message) {

                // Document messages get 2 when flagged prior and 3 otherwise, so an unflagged
                // document waits behind every flagged one.
                if (message instanceof ParamsDocumentMessage) {
                    if (((ParamsDocumentMessage) message).isPriorMessage()) {
                        logger.debug("--------------- Prior message detected ----------------------");
                        return 2;
                    }
                    return 3;
                }
                if (message instanceof DMSMessage) {
                    if (((DMSMessage) message).isPriorMessage()) {
                        logger.debug("--------------- Prior DMS message detected ----------------------");
                        return 2;
                    }
                    return 3;
                }

                // Any message that is neither ParamsDocumentMessage nor DMSMessage gets 1 and
                // overtakes all queued documents.
                return 1;
            }
        });

    }


}
