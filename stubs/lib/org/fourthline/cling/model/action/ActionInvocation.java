/*
 * Stand-in for Cling's org.fourthline.cling.model.action.ActionInvocation (Cling isn't served):
 * an action's name and input values, and its output values once it has run.
 */
package org.fourthline.cling.model.action;

import org.cybergarage.upnp.Action;
import org.fourthline.cling.model.meta.Service;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionInvocation {
    private final Service service;
    private final String actionName;
    private final Map<String, String> input = new LinkedHashMap<>();
    private Action result;

    public ActionInvocation(Service service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public Service getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    public void setInput(String name, Object value) {
        input.put(name, String.valueOf(value));
    }

    public Map<String, String> getInputMap() {
        return input;
    }

    public void setResult(Action result) {
        this.result = result;
    }

    /** An output value after success, else null. */
    public String getOutput(String name) {
        return result == null ? null : result.getArgumentValue(name);
    }
}
