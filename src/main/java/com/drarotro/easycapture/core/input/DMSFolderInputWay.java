/*
 * Describes a document source that is a DMS folder. Jackson writes it with a "type" property that
 * names the subtype. The path it reports is the folder's DMS ID, not a file system path.
 */
package com.drarotro.easycapture.core.input;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
              include = JsonTypeInfo.As.PROPERTY,
              property = "type")
public class DMSFolderInputWay extends InputWay {

    @JsonIgnore
    private static final String TYPE = "DMSFolderInputWay";

    private DMSFolder dmsFolder;

    @JsonCreator
    public DMSFolderInputWay(@JsonProperty("dmsFolder") DMSFolder dmsFolder) {
        // Hands the fixed type name to InputWay. Only the folder varies between instances.
        super(TYPE);

        this.dmsFolder = dmsFolder;
    }




    /**
     * Method return the DMS Folder ID, or null without a DMS folder.
     */
    @Override
    @JsonIgnore
    public String getPath() {
        // Because getPath is JsonIgnore, only dmsFolder is serialized and this ID is read again
        // from it. JSON without a dmsFolder gives a null path.
        if(dmsFolder != null) {
            return dmsFolder.getIDDMS();
        }
        return null;
    }

    public DMSFolder getDmsFolder() {
        return dmsFolder;
    }

    public void setDmsFolder(DMSFolder dmsFolder) {
        this.dmsFolder = dmsFolder;
    }
}
