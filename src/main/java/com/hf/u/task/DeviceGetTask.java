/*
 * Sends a map of mac to L2 query hex. On success it parses each device's answer according to the
 * query that was sent, then stores the result in rsp before telling the callback.
 */
package com.hf.u.task;

import com.fenretor.activity.MainActivity;
import com.hf.HFConstants;
import com.hf.u.http.DeviceGetReq;
import com.hf.u.http.DeviceGetRsp;
import com.hf.u.po.HFDeviceParsedObj;
import com.hf.u.po.HFDeviceTimer;
import com.meltetro.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Carries each device's L2 query to the cloud and parses the answers into rsp: switch states
 * (FD00000102) into infoMap, timer lists (FD00000105) into timerMap.
 */
public class DeviceGetTask extends CloudTask<DeviceGetReq> {
	/**
	 * Null until a successful reply has been parsed.
	 */
	public DeviceGetRsp rsp;

	public DeviceGetTask(MainActivity ctx, TaskCallback callback) {
		super(ctx, "deviceGet", R.string.tip_quering);
		this.callback = callback;
	}

	@Override
	JSONObject toJson(DeviceGetReq req) throws JSONException {
		return new JSONObject().put("input", new JSONObject(req.input));
	}

	@Override
	void onSuccess(JSONObject reply) throws JSONException {
		DeviceGetRsp result = new DeviceGetRsp();
		JSONObject output = reply.getJSONObject("output");
		// The reply's macs drive the loop; a mac with no sent query gets null and matches neither
		// kind.
		Iterator<String> macs = output.keys();
		while (macs.hasNext()) {
			String mac = macs.next();
			String query = req.input.get(mac);
			String answer = output.getString(mac);
			if (HFConstants.L2DATA_DEVICE_GET_INFO.equalsIgnoreCase(query)) {
				HFDeviceParsedObj info = HFDeviceParsedObj.parse(answer);
				// Answers that do not parse are left out of the maps and not reported.
				if (info != null) {
					result.infoMap.put(mac, info);
				}
			} else if (HFConstants.L2DATA_QUERY_ALL_TIMER.equalsIgnoreCase(query)) {
				ArrayList<HFDeviceTimer> timers = HFDeviceTimer.parseTimers(answer);
				if (timers != null) {
					result.timerMap.put(mac, timers);
				}
			}
		}
		// Set before the callback so that the callback can read rsp.
		rsp = result;
		if (callback != null) {
			callback.success();
		}
	}
}
