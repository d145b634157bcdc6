/*
 * The map starts empty and is keyed by mac, so a second put replaces the first.
 */
package com.hf.u.http;

import java.util.HashMap;
import java.util.Map;

/**
 * mac -> L2 command hex, one command per device.
 */
public class DeviceSetReq {
	public Map<String, String> input = new HashMap<String, String>();
}
