/*
 * Looks up message keys, including the inherited MessagesI18nID constants, in the single language
 * set by application.currentLanguage, fixed once when the instance is built.
 */
package com.drarotro.easycapture.core.configuration;

import com.google.inject.Inject;
import com.typesafe.config.ConfigFactory;

import java.util.Collections;

import play.i18n.Lang;
import play.i18n.Messages;
import play.i18n.MessagesApi;

public class MessagesI18n implements MessagesI18nID {
    private final Messages messages;

    @Inject
    public MessagesI18n(MessagesApi pMessagesApi) {
        // getString throws when the setting is absent, so construction fails instead of falling
        // back to a default language.
        String lang = ConfigFactory.load().getString("application.currentLanguage");
        messages = pMessagesApi.preferred(Collections.singletonList(new Lang(Lang.forCode(lang))));
    }

    public String getMessage(String message){
        return messages.at(message);
    }
}
