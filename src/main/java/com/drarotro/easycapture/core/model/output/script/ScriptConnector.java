/*
 * Configures an output connector that runs a script with a timeout, registering with the parent
 * under the name ScriptConnector.
 */
package com.drarotro.easycapture.core.model.output.script;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;

public class ScriptConnector extends AOutputConnector {


    private String script;

    private Long timeout;

    @JsonCreator
    public ScriptConnector(@JsonProperty("id") String id,
                           @JsonProperty("activated") boolean activated,
                           @JsonProperty("script") String script,
                           @JsonProperty("timeout") Long timeout) {
        super(id, "ScriptConnector", activated);
        this.script = script;
        // A null, zero or negative timeout falls back to 60000, so -5 becomes 60000 while 1500 is
        // kept. setTimeout skips this check, so setTimeout(0) stores 0.
        this.timeout = timeout == null || timeout <= 0 ? 60000 : timeout;
    }

    public ScriptConnector(String id, boolean activated, String script) {
        // Passing 0L goes through the fallback above, so this constructor always ends with a
        // timeout of 60000.
        this(id, activated, script, 0L);
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    /**
     * Unboxing cannot fail here, because both the constructor and the setter always supply a
     * non-null value.
     */
    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
