/*
 * Stand-in for Cling's org.fourthline.cling.UpnpService (Cling isn't served): the UPnP stack's
 * registry of found devices and its control point.
 */
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public interface UpnpService {
    Registry getRegistry();

    ControlPoint getControlPoint();

    void shutdown();
}
