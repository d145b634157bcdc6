/*
 * Holds the int deviceId; a plain holder with no logic.
 */
package com.hf.u.http;

public class DeviceAddRsp {
	public int deviceId;
}
