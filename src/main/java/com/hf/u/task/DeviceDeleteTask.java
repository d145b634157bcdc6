/*
 * Sends the deviceId to delete and shows a toast on success.
 */
package com.hf.u.task;

import com.fenretor.activity.MainActivity;
import com.fenretor.ui.AppToast;
import com.hf.u.http.DeviceDeleteReq;
import com.meltetro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes a device from the account.
 */
public class DeviceDeleteTask extends CloudTask<DeviceDeleteReq> {

	public DeviceDeleteTask(MainActivity ctx) {
		super(ctx, "deviceDelete", R.string.msg_deleteing_device);
	}

	@Override
	JSONObject toJson(DeviceDeleteReq req) throws JSONException {
		return new JSONObject().put("deviceId", req.deviceId);
	}

	@Override
	void onSuccess(JSONObject rsp) {
		// Only a toast: no callback is set or called, so nothing else learns of the success.
		AppToast.showShort(ctx, ctx.getString(R.string.msg_delete_device_success));
	}
}
