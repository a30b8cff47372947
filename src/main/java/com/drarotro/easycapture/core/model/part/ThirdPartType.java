package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * A kind of third part (supplier, client...) and the type of accounting account it is bound to.
 */
public class ThirdPartType {
    @MongoObjectId
    @MongoId
    private String id;
    private String name;
    // "SupplierAccount" or "ClientAccount"
    private String accountType;

    @JsonCreator
    public ThirdPartType(@JsonProperty("id") String id,
                         @JsonProperty("name") String name,
                         @JsonProperty("accountType") String accountType) {
        this.id = id;
        this.name = name;
        this.accountType = accountType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccountType() {
        return accountType;
    }
}
