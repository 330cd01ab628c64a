// Stands for Cling's ActionInvocation: one control action sent to a renderer, with the output it answered.
package org.fourthline.cling.model.action;

import java.util.Collections;
import java.util.Map;

public class ActionInvocation<S> {
    private final String actionName;
    private Map<String, String> output = Collections.emptyMap();

    public ActionInvocation(String actionName) { this.actionName = actionName; }

    public Map<String, String> getOutput() { return output; }

    public void setOutput(Map<String, String> output) { this.output = output; }

    @Override
    public String toString() { return "(ActionInvocation) " + actionName + " -> " + output; }
}
