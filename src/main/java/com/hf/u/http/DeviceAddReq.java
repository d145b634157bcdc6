/*
 * Wraps the HFAddDevice to add in its deviceInfo field.
 */
package com.hf.u.http;

import com.hf.u.po.HFAddDevice;

public class DeviceAddReq {
	public HFAddDevice deviceInfo;
}
