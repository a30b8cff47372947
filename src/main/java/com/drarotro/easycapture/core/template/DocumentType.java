/*
 * Document type stored through Jongo, holding a name, two linked type IDs and a list of indexes to
 * display, each with an order. The list is created lazily on the first add. An add skips an ID
 * that is already present, so each new entry gets an order one past the current highest. Removal
 * matches IDs case-insensitively and does nothing when the list was never created.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class DocumentType {
    /**
     * These two annotations make Jongo store this String as the document's ObjectId _id.
     */
    @MongoObjectId
    @MongoId
    private String id;
    private String name;
    private String thirdPartTypeID;
    private String ledgerTypeID;
    private List<IndexToDisplay> indexesToDisplay;

    @JsonCreator
    public DocumentType(@JsonProperty("id") String id,
                        @JsonProperty("name") String name,
                        @JsonProperty("thirdPartTypeID") String thirdPartTypeID,
                        @JsonProperty("ledgerTypeID") String ledgerTypeID,
                        @JsonProperty("indexesToDisplay") List<IndexToDisplay> indexesToDisplay) {
        this.id = id;
        this.name = name;
        this.thirdPartTypeID = thirdPartTypeID;
        this.indexesToDisplay = indexesToDisplay;
        this.ledgerTypeID = ledgerTypeID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThirdPartTypeID() {
        return thirdPartTypeID;
    }

    public void setThirdPartTypeID(String thirdPartTypeID) {
        this.thirdPartTypeID = thirdPartTypeID;
    }

    public List<IndexToDisplay> getIndexesToDisplay() {
        return indexesToDisplay;
    }

    public void setIndexesToDisplay(List<IndexToDisplay> indexesToDisplay) {
        this.indexesToDisplay = indexesToDisplay;
    }

    public void removeIndexFromDisplayList(String pIndex) {
        if(indexesToDisplay != null) {
            indexesToDisplay.removeIf(i -> i.getId().equalsIgnoreCase(pIndex));
        }
    }

    public void addIndexToDisplay(String id) {
        // Passes false for pDisplayInResum.
        addIndexToDisplay(id, false);
    }

    public void addIndexToDisplay(String id, boolean pDisplayInResum) {
        // A null ID is ignored, so no entry ever has a null ID through this path.
        if(id == null) {
            return;
        }

        if(indexesToDisplay == null) {
            indexesToDisplay = new ArrayList<>();
        }

        // The match is exact and case-sensitive. An ID already listed keeps its existing order and
        // flag.
        if(indexesToDisplay.stream().noneMatch(i -> id.equals(i.getId()))) {
            // The new order is one past the highest: orders 1 and 3 give 4, and an empty list
            // gives 1, so gaps left by removals are never refilled.
            int maxOrder = indexesToDisplay.stream().mapToInt(IndexToDisplay::getOrder).max().orElse(0);
            indexesToDisplay.add(new IndexToDisplay(maxOrder + 1, pDisplayInResum, id));
        }
    }

    public String getLedgerTypeID() {
        return ledgerTypeID;
    }

    public void setLedgerTypeID(String ledgerTypeID) {
        this.ledgerTypeID = ledgerTypeID;
    }
}
