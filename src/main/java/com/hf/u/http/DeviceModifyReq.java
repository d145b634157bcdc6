/*
 * Wraps the HFModifyDevice changes in its deviceInfo field.
 */
package com.hf.u.http;

import com.hf.u.po.HFModifyDevice;

public class DeviceModifyReq {
	public HFModifyDevice deviceInfo;
}
