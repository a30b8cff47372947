/*
 * Mutable record that ties a DocIndexType and an OBRegexManager to an id. Jackson builds it
 * through the annotated constructor, and Jongo persists it.
 */
package com.drarotro.easycapture.core.template.index;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class TypeIndexModel
{
    @MongoObjectId  // This annotation is for Jongo.
    @MongoId
    private String              id;
    private DocIndexType        type;
    private OBRegexManager regexManager;
    
    /**
     * The constructor binds the JSON properties id, type and regexManager; any of them may arrive
     * null.
     */
    @JsonCreator
    public TypeIndexModel(@JsonProperty("id") String id, @JsonProperty("type") DocIndexType type, @JsonProperty("regexManager") OBRegexManager regexManager)
    {
        this.id = id;
        this.type = type;
        this.regexManager = regexManager;
    }
    
    public String getId()
    {
        return id;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public DocIndexType getType()
    {
        return type;
    }
    
    public void setType(DocIndexType type)
    {
        this.type = type;
    }
    
    public OBRegexManager getRegexManager()
    {
        return regexManager;
    }
    
    public void setRegexManager(OBRegexManager regexManager)
    {
        this.regexManager = regexManager;
    }
}
