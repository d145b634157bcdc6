/*
 * Sends one groupId and pageSize pair per filter. On success it refills the caller's list in place
 * from the devices array, then tells the screen.
 */
package com.hf.u.task;

import com.fenretor.activity.MainActivity;
import com.hf.u.http.DevieQueryByGroupReq;
import com.hf.u.po.HFDevice;
import com.hf.u.po.HFDeviceQueryByGroupFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Lists the account's devices into the list it was given, then sends message 2 to the screen.
 */
public class DeviceQueryByGroupTask extends CloudTask<DevieQueryByGroupReq> {
	/**
	 * Shared with the caller. It is cleared and refilled only on success, so a failed request
	 * leaves the old entries.
	 */
	private List<HFDevice> hfDeviceList;

	public DeviceQueryByGroupTask(MainActivity ctx, List<HFDevice> hfDeviceList) {
		// the list screen shows its own loading row
		super(ctx, "deviceQueryByGroup", 0);
		this.hfDeviceList = hfDeviceList;
	}

	public List<HFDevice> getHFDeviceList() {
		return hfDeviceList;
	}

	@Override
	JSONObject toJson(DevieQueryByGroupReq req) throws JSONException {
		JSONArray subReqList = new JSONArray();
		for (HFDeviceQueryByGroupFilter filter : req.subReqList) {
			subReqList.put(new JSONObject().put("groupId", filter.groupId).put("pageSize", filter.pageSize));
		}
		return new JSONObject().put("subReqList", subReqList);
	}

	@Override
	void onSuccess(JSONObject rsp) throws JSONException {
		JSONArray devices = rsp.getJSONArray("devices");
		hfDeviceList.clear();
		for (int i = 0; i < devices.length(); i++) {
			JSONObject o = devices.getJSONObject(i);
			HFDevice device = new HFDevice();
			// mac and id must be present. A missing one throws, leaving the entries read so far
			// and sending no message.
			device.mac = o.getString("mac");
			// Optional fields fall back: name to the mac, type to -1, and online to false.
			device.name = o.optString("name", device.mac);
			device.type = o.optInt("type", -1);
			device.id = o.getInt("id");
			device.online = o.optBoolean("online");
			hfDeviceList.add(device);
		}
		ctx.getHandler().sendEmptyMessage(2);
	}
}
