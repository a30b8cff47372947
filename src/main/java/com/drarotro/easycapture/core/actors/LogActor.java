/*
 * Akka actor that passes the log carried by each AddLog message to LogService.addLog; anything
 * else is ignored.
 */
package com.drarotro.easycapture.core.actors;

import akka.actor.UntypedAbstractActor;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.actors.messages.LogMessage;
import com.drarotro.easycapture.core.services.logs.LogService;

public class LogActor extends UntypedAbstractActor {
    private final LogService logService;

    @Inject
    public LogActor( LogService pLogService ){
        logService = pLogService;
    }

    @Override
    public void onReceive(Object msg) throws Exception {
        // Only this message type reaches the service, and no reply goes back to the sender.
        if( msg instanceof LogMessage.AddLog ){
            logService.addLog(((LogMessage.AddLog) msg).log);
        }
    }
}
