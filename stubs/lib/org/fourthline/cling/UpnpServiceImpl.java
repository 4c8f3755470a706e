/*
 * Stand-in for Cling's org.fourthline.cling.UpnpServiceImpl (Cling isn't served): a registry and
 * a control point that speaks UPnP through the CyberLink stand-in (stubs/lib/org/cybergarage), so
 * discovery follows the same loopback-only setting "dlna.search.host".
 */
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public class UpnpServiceImpl implements UpnpService {
    private final Registry registry = new Registry();
    private final ControlPoint controlPoint = new ControlPoint(registry);

    @Override
    public Registry getRegistry() {
        return registry;
    }

    @Override
    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    @Override
    public void shutdown() {
        controlPoint.shutdown();
    }
}
