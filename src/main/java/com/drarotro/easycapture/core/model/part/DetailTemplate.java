/*
 * Links a template id and its parent id to a list of TranscodExist flags keyed by extractor id.
 * Its methods add, replace, merge or remove those flags by getIdExtractor, and report whether any
 * flag marks this template itself as the source. The list may be null until a write creates it,
 * and every read treats null as empty.
 */
package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class DetailTemplate {


    private String id;
    private String parentID;
    private List<TranscodExist> transcodExists;

    @JsonCreator
    public DetailTemplate(@JsonProperty("id") String id,
                          @JsonProperty("parentID") String parentID,
                          @JsonProperty("transcodExists") List<TranscodExist> transcodExists) {
        this.id = id;
        this.parentID = parentID;
        this.transcodExists = transcodExists;
    }

    /**
     * A null template leaves id and parentID null, while the given list is stored as is.
     */
    public DetailTemplate(Template template, List<TranscodExist> pTranscodExist) {
        if (template != null) {
            this.id = template.getId();
            this.parentID = template.getParentID();
        }
        this.transcodExists = pTranscodExist;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public List<TranscodExist> getTranscodExists() {
        return transcodExists;
    }

    public void setTranscodExists(List<TranscodExist> transcodExists) {
        this.transcodExists = transcodExists;
    }

    /**
     * Upserts by extractor id: every entry with the same id is removed before the new one is
     * appended, so the entry moves to the end. Inputs with a null or empty extractor id are
     * ignored.
     */
    public void changeTranscodExist(TranscodExist transcodExist) {
        if (transcodExist == null
                || transcodExist.getIdExtractor() == null
                || transcodExist.getIdExtractor().isEmpty()) return;

        if (getTranscodExists() == null) {
            setTranscodExists(new ArrayList<>());
        }

        getTranscodExists().removeIf(te -> transcodExist.getIdExtractor().equals(te.getIdExtractor()));
        getTranscodExists().add(transcodExist);
    }

    /**
     * Syncs this list to pTranscodExist. A null or empty input clears it to a new empty list.
     * Otherwise, entries whose extractor id is absent from the input are dropped, matching ones
     * take only the input's transcodExist flag and keep their account flag, and new ones are
     * appended.
     */
    public void mergeTranscodExist(List<TranscodExist> pTranscodExist) {
        if (pTranscodExist == null || pTranscodExist.isEmpty()) {
            setTranscodExists(new ArrayList<>());
            return;
        }
        if (getTranscodExists() == null) {
            setTranscodExists(new ArrayList<>());
        } else {
            //Supression des transcod qui n'existe plus
            getTranscodExists().removeIf(te ->
                    pTranscodExist.stream()
                            .noneMatch(pTe -> pTe.getIdExtractor() != null && pTe.getIdExtractor().equals(te.getIdExtractor()))
            );
        }

        pTranscodExist.forEach(pTe -> {
            // If the list holds several entries for one extractor id, only the first is updated.
            TranscodExist actualTe = getTranscodExists().stream().filter(aTe -> aTe.getIdExtractor() != null && aTe.getIdExtractor().equals(pTe.getIdExtractor())).findFirst().orElse(null);
            if (actualTe != null) {
                actualTe.setTranscodExist(pTe.getTranscodExist());
            } else {
                // The field is non-null here because both branches above guarantee a list.
                this.transcodExists.add(pTe);
            }
        });
    }

    @JsonIgnore
    public TranscodExist getTranscodExistFromExtractor(String idExtractor) {
        if (getTranscodExists() == null
                || idExtractor == null
                || idExtractor.isEmpty())
            return null;


        for (TranscodExist tE : getTranscodExists()) {
            if (idExtractor.equals(tE.getIdExtractor())) {
                return tE;
            }
        }

        return null;
    }

    /**
     * Returns true when anything changed. A missing entry is created with both flags; otherwise
     * each flag that differs from the requested one is overwritten. For example, an entry with ME
     * and ME asked for ME and MYPARENT updates only the account flag and returns true.
     */
    public boolean changeTranscodExist(String idExtractor, TranscodExist.FLAG_SOURCE transcodExist, TranscodExist.FLAG_SOURCE overrideExist) {
        boolean save = false;
        TranscodExist tE = getTranscodExistFromExtractor(idExtractor);
        if (tE == null) {
            this.changeTranscodExist(new TranscodExist(idExtractor, transcodExist, overrideExist));
            return true;
        }

        if (tE.getAccountTranscodExist() != overrideExist) {
            tE.setAccountTranscodExist(overrideExist);
            save = true;
        }

        if (tE.getTranscodExist() != transcodExist) {
            tE.setTranscodExist(transcodExist);
            save = true;
        }
        return save;
    }


    /**
     * Removes every entry with that extractor id and reports whether any was removed. A null list
     * or a null or empty id returns false.
     */
    public boolean removeTranscodExist(String indexID){
        if(this.transcodExists == null || indexID == null || indexID.isEmpty()) return  false;

        return this.transcodExists.removeIf(t -> indexID.equals(t.getIdExtractor()));
    }

    /**
     * Flips each MYPARENT transcodExist flag to ME while collecting the extractor ids it changed,
     * so a second call returns an empty list. A null list returns an immutable empty list.
     */
    public List<String> iGotMyOwnTranscod() {
        if (transcodExists == null) {
            return Collections.emptyList();
        }

        return this.transcodExists
                .stream()
                .filter(t -> t.getTranscodExist() == TranscodExist.FLAG_SOURCE.MYPARENT)
                .map(t -> {
                    t.setTranscodExist(TranscodExist.FLAG_SOURCE.ME);
                    return t.getIdExtractor();
                })
                .collect(Collectors.toList());
    }

    public boolean hasAtLeastOneOwnTranscod() {
        if (transcodExists == null) {
            return false;
        }
        return this.transcodExists
                .stream()
                .anyMatch(t -> t.getTranscodExist() == TranscodExist.FLAG_SOURCE.ME);
    }

    /**
     * Same check as above, but on the account flag rather than the transcodExist flag.
     */
    public boolean hasAtLeastOneOwnOverrideTranscod() {
        if (transcodExists == null) {
            return false;
        }
        return this.transcodExists
                .stream()
                .anyMatch(t -> t.getAccountTranscodExist() == TranscodExist.FLAG_SOURCE.ME);
    }
}
