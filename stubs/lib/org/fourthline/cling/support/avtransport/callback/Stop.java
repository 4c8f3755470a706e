/*
 * Stand-in for Cling's org.fourthline.cling.support.avtransport.callback.Stop (Cling isn't
 * served): AVTransport's Stop.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

public abstract class Stop extends ActionCallback {
    public Stop(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service, "Stop"));
        getActionInvocation().setInput("InstanceID", instanceId);
    }

    /**
     * Empty here, whereas Cling's Stop logs a fine-level success message.
     */
    @Override
    public void success(ActionInvocation invocation) {
    }
}
