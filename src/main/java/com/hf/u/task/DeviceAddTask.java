/*
 * Sends the full HFAddDevice description under deviceInfo. On success it reads the new deviceId,
 * shows a toast and passes a DeviceAddRsp to the callback it was given.
 */
package com.hf.u.task;

import com.fenretor.activity.MainActivity;
import com.fenretor.ui.AppToast;
import com.hf.u.http.DeviceAddReq;
import com.hf.u.http.DeviceAddRsp;
import com.hf.u.po.HFAddDevice;
import com.meltetro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a module to the account; the callback gets a DeviceAddRsp with the new device id.
 */
public class DeviceAddTask extends CloudTask<DeviceAddReq> {
	/**
	 * Kept apart from the inherited callback, which this constructor does not set; a failure
	 * reaches only that inherited one.
	 */
	private TaskCallbackWithArg callbackWithArg;

	public DeviceAddTask(MainActivity ctx, TaskCallbackWithArg callback) {
		super(ctx, "deviceAdd", R.string.msg_adding_device);
		this.callbackWithArg = callback;
	}

	@Override
	JSONObject toJson(DeviceAddReq req) throws JSONException {
		HFAddDevice d = req.deviceInfo;
		// org.json put drops a key whose value is null, so absent strings are left out.
		return new JSONObject().put("deviceInfo", new JSONObject().put("mac", d.mac).put("name", d.name)
				.put("type", d.type).put("serialNo", d.serialNo).put("localKey", d.localKey)
				.put("tempKey", d.tempKey).put("factoryId", d.factoryId)
				.put("needRemoteControl", d.needRemoteControl).put("hardwareVer", d.hardwareVer)
				.put("softwareVer", d.softwareVer).put("country", d.country).put("city", d.city)
				.put("district", d.district).put("state", d.state));
	}

	@Override
	void onSuccess(JSONObject rsp) throws JSONException {
		DeviceAddRsp result = new DeviceAddRsp();
		// Read first: a reply without deviceId throws, so neither the toast nor the callback runs
		// and the failure path takes over.
		result.deviceId = rsp.getInt("deviceId");
		AppToast.showShort(ctx, ctx.getString(R.string.msg_add_device_success));
		callbackWithArg.success(result);
	}
}
