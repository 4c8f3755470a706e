/*
 * Stand-in for Cling's org.fourthline.cling.controlpoint.ActionCallback (Cling isn't served): sends
 * one action invocation as SOAP (through the CyberLink stand-in's Action) and reports success or
 * failure.
 */
package org.fourthline.cling.controlpoint;

import org.cybergarage.upnp.Action;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

import java.util.Map;

public abstract class ActionCallback implements Runnable {
    protected final ActionInvocation actionInvocation;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    @Override
    public void run() {
        Action action = actionInvocation.getService().getCyberLinkService().getAction(actionInvocation.getActionName());
        if (action == null) {
            failure(actionInvocation, null, "Action not found: " + actionInvocation.getActionName());
            return;
        }
        for (Map.Entry<String, String> input : actionInvocation.getInputMap().entrySet()) {
            action.setArgumentValue(input.getKey(), input.getValue());
        }
        if (action.postControlAction()) {
            actionInvocation.setResult(action);
            success(actionInvocation);
        } else {
            // Every failed post is reported as the same fixed 500 response here, whereas Cling
            // passes on the response the device actually sent.
            failure(actionInvocation, new UpnpResponse(500, "Internal Server Error"),
                    "Error: " + actionInvocation.getActionName() + " failed");
        }
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
