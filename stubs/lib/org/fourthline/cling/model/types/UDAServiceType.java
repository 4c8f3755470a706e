/*
 * Stand-in for Cling's org.fourthline.cling.model.types.UDAServiceType (Cling isn't served): a
 * service type in the UPnP forum's namespace "schemas-upnp-org".
 */
package org.fourthline.cling.model.types;

public class UDAServiceType extends ServiceType {
    public UDAServiceType(String type, int version) {
        super("schemas-upnp-org", type, version);
    }
}
