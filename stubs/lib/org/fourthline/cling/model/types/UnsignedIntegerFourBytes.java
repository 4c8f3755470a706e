/*
 * Stand-in for Cling's org.fourthline.cling.model.types.UnsignedIntegerFourBytes (Cling isn't
 * served): a UPnP ui4 value such as an AVTransport InstanceID.
 */
package org.fourthline.cling.model.types;

public class UnsignedIntegerFourBytes {
    private final long value;

    public UnsignedIntegerFourBytes(long value) {
        if (value < 0 || value > 0xFFFFFFFFL) {
            throw new IllegalArgumentException("not a ui4: " + value);
        }
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
