package com.drarotro.easycapture.core.accounting.display.options;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Display options of an accounting column, kept as the client gives them (option name to value).
 */
public class ColumnDisplayOption {

    @JsonIgnore
    private Map<String, Object> options = new LinkedHashMap<>();

    @JsonCreator
    public ColumnDisplayOption() {
        super();
    }

    @JsonAnyGetter
    public Map<String, Object> getOptions() {
        return options;
    }

    @JsonAnySetter
    public void setOption(String name, Object value) {
        options.put(name, value);
    }
}
