/*
 * A plain column entry for text or CSV mappings, identified only by its key; TYPE, passed to the
 * superclass, equals the simple class name that Jackson's NAME type id uses by default.
 */
package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class TxtCSVColumn extends ATxtCSVColumn{
    public static final String TYPE = "TxtCSVColumn";

    @JsonCreator
    public TxtCSVColumn(@JsonProperty(value = "key") String pkey) {
        super(pkey, TYPE);
    }
}
