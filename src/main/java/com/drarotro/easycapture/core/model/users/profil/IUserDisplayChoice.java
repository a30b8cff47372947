package com.drarotro.easycapture.core.model.users.profil;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A display choice of a user profile (e.g. a tab shown or not).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = UserDisplayChoiceBool.class, name = "UserDisplayChoiceBool")
})
public interface IUserDisplayChoice {
}
