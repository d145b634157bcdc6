/*
 * Orders devices by their online flag only, so sorting groups online and offline devices; the
 * shared TRUE_LOW and TRUE_HIGH instances pick which group comes first, and equals and hashCode
 * depend only on that choice.
 */
package com.fenretor.comparator;

import com.fenretor.po.Device;

import java.io.Serializable;
import java.util.Comparator;

public final class DeviceOnlineComparator implements Comparator<Device>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final DeviceOnlineComparator TRUE_LOW =
            new DeviceOnlineComparator(true);

    public static final DeviceOnlineComparator TRUE_HIGH =
            new DeviceOnlineComparator(false);

    private final boolean trueLow;

    public DeviceOnlineComparator(final boolean trueLow) {
        this.trueLow = trueLow;
    }

    @Override
    public boolean equals(Object other) {

        if (this == other){
            return true;
        }
        if (!(other instanceof DeviceOnlineComparator)) {
            return false;
        }
        
        return (trueLow == ((DeviceOnlineComparator) other).trueLow);
    }

    @Override
    public int hashCode() {
        return ((trueLow ? -1 : 1) * getClass().hashCode());
    }

    @Override
    public String toString() {
        return "BooleanComparator: " +
                (trueLow ? "true low" : "true high");
    }

	@Override
	public int compare(Device o1, Device o2) {
		final boolean online1 = o1.online;
        final boolean online2 = o2.online;
        // Equal flags give 0; otherwise trueLow XOR online1 picks the sign, e.g. trueLow true with
        // o1 online gives -1, so online devices sort first.
        return online1 ^ online2 ? ((trueLow ^ online1) ? 1 : -1) : 0;
	}
}
