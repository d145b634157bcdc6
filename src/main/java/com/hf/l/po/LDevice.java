/*
 * LocalDealer builds one per query or switch request; deviceSwitchStatus stays 0 when no state is
 * known.
 */
package com.hf.l.po;

/**
 * A module's state as seen over the LAN.
 */
public class LDevice {

	public String mac;

	/** 2 opened, 1 closed (HFConstants.DEVICE_SWITCH_OPENED / CLOSED). */
	public int deviceSwitchStatus;

	/** false when the module did not answer. */
	public boolean online;
}
