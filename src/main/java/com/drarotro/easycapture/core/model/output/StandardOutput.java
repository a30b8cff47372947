/*
 * Abstract base for an output setting that pairs an OutputType with an AppInformation.OUTPUT
 * telling when the output applies. Jackson handles it polymorphically: the "type" property names
 * the concrete subclass. Each subclass builds through the constructor below, as StandardOutputDMS
 * does by fixing OutputType.DMS.
 */
package com.drarotro.easycapture.core.model.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.output.dms.StandardOutputDMS;
import com.drarotro.easycapture.core.model.output.folder.StandardOutputFolder;
import com.drarotro.easycapture.core.model.output.script.StandardOutputScript;

/**
 * On write Jackson adds a "type" property. On read that value must equal one of the names listed
 * below, or the concrete class cannot be resolved.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = StandardOutputDMS.class, name = "StandardOutputDMS"),
        @JsonSubTypes.Type(value = StandardOutputScript.class, name = "StandardOutputScript"),
        @JsonSubTypes.Type(value = StandardOutputFolder.class, name = "StandardOutputFolder")
})

public abstract class StandardOutput  {
    // OutputType.getDocumentOutput can turn this value into the matching DocumentOutput bean (DMS,
    // folder or script).
    private OutputType outputType;
    private AppInformation.OUTPUT whenUseOutput                  ;

    // Jackson passes both JSON properties here; a property missing from the JSON arrives as null
    // and is stored as is.
    @JsonCreator
    public StandardOutput(@JsonProperty("outputType") OutputType outputType,
                          @JsonProperty("whenUseOutput") AppInformation.OUTPUT whenUseOutput) {
        this.outputType = outputType;
        this.whenUseOutput = whenUseOutput;
    }

    public OutputType getOutputType() {
        return outputType;
    }

    public void setOutputType(OutputType outputType) {
        this.outputType = outputType;
    }

    public AppInformation.OUTPUT getWhenUseOutput() {
        return whenUseOutput;
    }

    public void setWhenUseOutput(AppInformation.OUTPUT whenUseOutput) {
        this.whenUseOutput = whenUseOutput;
    }
}
