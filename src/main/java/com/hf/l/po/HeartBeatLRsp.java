/*
 * Holds one module's heartbeat reply, filled by LocalDealer from the six comma-separated fields.
 */
package com.hf.l.po;

/**
 * A module's answer to a LAN heartbeat.
 */
public class HeartBeatLRsp {

	public String mac;

	public String ip;

	/** true once the module was added to an account (LocalDealer.addDevice). */
	public boolean added;

	public String hardVersion;

	public String softVersion;
}
