/*
 * Stand-in for Cling's org.fourthline.cling.support.avtransport.callback.SetAVTransportURI (Cling
 * isn't served): AVTransport's SetAVTransportURI with empty metadata.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetAVTransportURI extends ActionCallback {
    public SetAVTransportURI(UnsignedIntegerFourBytes instanceId, Service service, String uri) {
        super(new ActionInvocation(service, "SetAVTransportURI"));
        getActionInvocation().setInput("InstanceID", instanceId);
        getActionInvocation().setInput("CurrentURI", uri);
        // Always an empty string here; Cling's three-argument constructor passes null, and a
        // four-argument one sends DIDL metadata.
        getActionInvocation().setInput("CurrentURIMetaData", "");
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
