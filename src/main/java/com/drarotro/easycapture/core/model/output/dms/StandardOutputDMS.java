/*
 * DMS output setting whose outputType is always DMS. Only whenUseOutput comes from the caller or
 * the JSON.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.output.OutputType;
import com.drarotro.easycapture.core.model.output.StandardOutput;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class StandardOutputDMS extends StandardOutput {

    /**
     * A JSON outputType value has no parameter here; the super call always sets DMS.
     */
    public StandardOutputDMS(@JsonProperty("whenUseOutput") AppInformation.OUTPUT whenUseOutput) {
        super(OutputType.DMS, whenUseOutput);
    }
}
