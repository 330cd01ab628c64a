// Stands for Cling's ActionInvocation: one control action sent to a renderer, with its input and the output it answered.
package org.fourthline.cling.model.action;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActionInvocation<S> {
    private final S service;
    private final String actionName;
    private final Map<String, String> input;
    private Map<String, String> output = Collections.emptyMap();

    public ActionInvocation(S service, String actionName, Map<String, String> input) {
        this.service = service;
        this.actionName = actionName;
        this.input = new LinkedHashMap<>(input);
    }

    public S getService() { return service; }

    public String getActionName() { return actionName; }

    public Map<String, String> getInput() { return input; }

    public Map<String, String> getOutput() { return output; }

    public void setOutput(Map<String, String> output) { this.output = output; }

    @Override
    public String toString() { return "(ActionInvocation) " + actionName + " " + input + " -> " + output; }
}
