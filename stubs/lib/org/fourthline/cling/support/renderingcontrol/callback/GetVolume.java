/*
 * Stand-in for Cling's org.fourthline.cling.support.renderingcontrol.callback.GetVolume (Cling
 * isn't served): RenderingControl's GetVolume on the Master channel, handing the volume to
 * received().
 */
package org.fourthline.cling.support.renderingcontrol.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetVolume extends ActionCallback {
    public GetVolume(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service, "GetVolume"));
        getActionInvocation().setInput("InstanceID", instanceId);
        getActionInvocation().setInput("Channel", "Master");
    }

    @Override
    public void success(ActionInvocation invocation) {
        int volume;
        try {
            volume = Integer.parseInt(invocation.getOutput("CurrentVolume").trim());
        } catch (RuntimeException e) {
            // Cling stores an ActionException on the invocation before it reports the failure;
            // here only this message records it.
            failure(invocation, null, "Can't parse CurrentVolume: " + invocation.getOutput("CurrentVolume"));
            return;
        }
        received(invocation, volume);
    }

    public abstract void received(ActionInvocation invocation, int currentVolume);
}
