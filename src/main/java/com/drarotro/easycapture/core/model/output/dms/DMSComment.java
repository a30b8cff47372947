/*
 * Read-only comment taken from a DMS, carrying its id, text, author, creation date and the id of
 * the comment it replies to. All fields are final and have no setters, so Jackson can only fill it
 * through the annotated constructor.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.users.DMSUser;

import java.util.Date;

public class DMSComment {
    private final long id;
    private final String content;
    /**
     * Stored as a primitive long, so it cannot be null; when the JSON omits it, Jackson's default
     * gives 0.
     */
    private final long responseTo;
    private final DMSUser author;
    private final Date creationDate;

    /**
     * Commentaire DMS
     */
    @JsonCreator
    public DMSComment (@JsonProperty("id") long id,
                       @JsonProperty("content") String content,
                       @JsonProperty("responseTo") long responseTo,
                       @JsonProperty("author") DMSUser author,
                       @JsonProperty("creationDate") Date creationDate){
        // Assignment order has no effect; each final field is set once, which the compiler
        // requires before the constructor ends.
        this.id = id;
        this.responseTo = responseTo;
        this.content = content;
        this.author = author;
        this.creationDate = creationDate;
    }

    /**
     * Identifiant unique du commentaire
     */
    public long getId() {
        return id;
    }

    /**
     * Contenu du commentaire
     */
    public String getContent() {
        return content;
    }

    /**
     * Commentaire auquel ce commentaire-ci est une réponse.
     */
    public long getResponseTo() {
        return responseTo;
    }

    /**
     * Auteur de ce commentaire
     */
    public DMSUser getAuthor() {
        return author;
    }

    /**
     * Date de création du commentaire
     */
    public Date getCreationDate() {
        return creationDate;
    }
}
