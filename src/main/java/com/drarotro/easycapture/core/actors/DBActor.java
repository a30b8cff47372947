/*
 * Akka actor that turns an ExportDB message into a call to DbService.exportDb with the message's
 * export result; any other message is dropped without a reply.
 */
package com.drarotro.easycapture.core.actors;

import akka.actor.UntypedAbstractActor;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.actors.messages.DBMessage;
import com.drarotro.easycapture.core.services.db.DbService;

public class DBActor extends UntypedAbstractActor {
    private final DbService dbService;

    @Inject
    public DBActor(DbService pDbService) {
        dbService = pDbService;
    }

    @Override
    public void onReceive(Object msg) {
        if(msg instanceof DBMessage.ExportDB){
            dbService.exportDb(((DBMessage.ExportDB) msg).dbExportResult);
        }
    }
}
