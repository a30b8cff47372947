/*
 * Declares the script kind of standard output, fixing its type to OutputType.SCRIPT and reading
 * only whenUseOutput from JSON.
 */
package com.drarotro.easycapture.core.model.output.script;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.output.OutputType;
import com.drarotro.easycapture.core.model.output.StandardOutput;

public class StandardOutputScript extends StandardOutput {


    public StandardOutputScript(@JsonProperty("whenUseOutput") AppInformation.OUTPUT whenUseOutput) {
        super(OutputType.SCRIPT, whenUseOutput);
    }
}
