/*
 * Generic base for a user display choice: a key/value pair from OBPairValue whose key is a
 * UserDisplayChoiceID and whose value type T is fixed by each subclass, read by Jackson from "Key"
 * and "Value".
 */
package com.drarotro.easycapture.core.model.users.profil;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

public abstract class UserDisplayChoice<T> extends OBPairValue<UserDisplayChoiceID, T> implements IUserDisplayChoice {

    @JsonCreator
    public UserDisplayChoice(@JsonProperty("Key") UserDisplayChoiceID key, @JsonProperty("Value") T value) {
        super(key, value);
    }

}
