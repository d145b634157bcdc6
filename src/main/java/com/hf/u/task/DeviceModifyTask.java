/*
 * Sends id, name and type under deviceInfo and calls the given callback on success.
 */
package com.hf.u.task;

import com.fenretor.activity.MainActivity;
import com.hf.u.http.DeviceModifyReq;
import com.meltetro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renames a device or changes its type; the caller's callback shows the outcome.
 */
public class DeviceModifyTask extends CloudTask<DeviceModifyReq> {

	public DeviceModifyTask(MainActivity ctx, TaskCallback callback) {
		super(ctx, "deviceModify", R.string.msg_modifying_device);
		this.callback = callback;
	}

	@Override
	JSONObject toJson(DeviceModifyReq req) throws JSONException {
		return new JSONObject().put("deviceInfo", new JSONObject().put("id", req.deviceInfo.id)
				.put("name", req.deviceInfo.name).put("type", req.deviceInfo.type));
	}

	@Override
	void onSuccess(JSONObject rsp) {
		// Called without a null check, so a callback must be given; failures reach it through
		// CloudTask.onFail.
		callback.success();
	}
}
