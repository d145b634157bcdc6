/*
 * Both maps start empty and are keyed by mac. One device can have entries in either map, both, or
 * neither.
 */
package com.hf.u.http;

import com.hf.u.po.HFDeviceTimer;
import com.hf.u.po.L2DataParsedObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The parsed answers by mac: switch states (FD00000102) in infoMap, timer lists (FD00000105) in timerMap.
 */
public class DeviceGetRsp {
	public Map<String, L2DataParsedObj> infoMap = new HashMap<String, L2DataParsedObj>();
	public Map<String, ArrayList<HFDeviceTimer>> timerMap = new HashMap<String, ArrayList<HFDeviceTimer>>();
}
