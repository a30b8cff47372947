/*
 * Binds a UserDisplayChoice to a Boolean value; the constructor takes a primitive boolean, so a
 * choice built through it never holds null.
 */
package com.drarotro.easycapture.core.model.users.profil;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UserDisplayChoiceBool extends UserDisplayChoice<Boolean> {

    @JsonCreator
    public UserDisplayChoiceBool(@JsonProperty("Key") UserDisplayChoiceID key, @JsonProperty("Value") boolean value) {
        super(key, value);
    }

}
