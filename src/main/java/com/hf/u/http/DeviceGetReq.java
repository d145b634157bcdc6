/*
 * The map starts empty and is keyed by mac, so a second put replaces the first.
 */
package com.hf.u.http;

import java.util.HashMap;
import java.util.Map;

/**
 * mac -> L2 query hex, one query per device.
 */
public class DeviceGetReq {
	public Map<String, String> input = new HashMap<String, String>();
}
