/*
 * Names one device by its int deviceId; there are no other fields.
 */
package com.hf.u.http;

public class DeviceDeleteReq {
	public int deviceId;
}
