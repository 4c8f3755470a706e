/*
 * Stand-in for Cling's org.fourthline.cling.model.types.ServiceType (Cling isn't served):
 * "urn:<namespace>:service:<type>:<version>".
 */
package org.fourthline.cling.model.types;

public class ServiceType {
    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    /** Parses a service type URN; an unparsable one keeps the whole text as its type. */
    public static ServiceType valueOf(String urn) {
        String[] parts = urn.split(":");
        try {
            return new ServiceType(parts[1], parts[3], Integer.parseInt(parts[4]));
        } catch (RuntimeException e) {
            // Cling's valueOf throws InvalidValueException on text it can't parse, while this stub
            // returns a type with an empty namespace, version 0 and the whole text as its type.
            return new ServiceType("", urn, 0);
        }
    }

    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServiceType)) {
            return false;
        }
        ServiceType that = (ServiceType) o;
        return version == that.version && namespace.equals(that.namespace) && type.equals(that.type);
    }

    @Override
    public int hashCode() {
        return (namespace + type).hashCode() * 31 + version;
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }
}
