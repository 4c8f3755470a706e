/*
 * Stand-in for Cling's org.fourthline.cling.support.avtransport.callback.Play (Cling isn't
 * served): AVTransport's Play at normal speed.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

public abstract class Play extends ActionCallback {
    public Play(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service, "Play"));
        getActionInvocation().setInput("InstanceID", instanceId);
        getActionInvocation().setInput("Speed", "1");
    }

    /**
     * Empty here, whereas Cling's Play only logs a fine-level success message.
     */
    @Override
    public void success(ActionInvocation invocation) {
    }
}
