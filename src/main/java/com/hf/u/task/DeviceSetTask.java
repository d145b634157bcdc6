/*
 * Sends a map of mac to L2 command hex and checks each device's answer with
 * L2DataParsedObj.isOperateDone.
 */
package com.hf.u.task;

import com.fenretor.activity.MainActivity;
import com.fenretor.ui.AppToast;
import com.hf.u.http.DeviceSetReq;
import com.hf.u.po.L2DataParsedObj;
import com.meltetro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries each device's L2 command to the cloud; success when every device answers that it did it.
 */
public class DeviceSetTask extends CloudTask<DeviceSetReq> {

	public DeviceSetTask(MainActivity ctx) {
		// Without a callback, only the toasts report the outcome.
		this(ctx, null);
	}

	public DeviceSetTask(MainActivity ctx, TaskCallback callback) {
		super(ctx, "deviceSet", R.string.msg_operating_device);
		this.callback = callback;
	}

	@Override
	JSONObject toJson(DeviceSetReq req) throws JSONException {
		return new JSONObject().put("input", new JSONObject(req.input));
	}

	@Override
	void onSuccess(JSONObject reply) throws JSONException {
		JSONObject output = reply.getJSONObject("output");
		// Walks the sent macs, so a device absent from the output reads as null and fails the
		// check.
		for (String mac : req.input.keySet()) {
			if (!L2DataParsedObj.isOperateDone(output.optString(mac, null))) {
				AppToast.showShort(ctx, ctx.getString(R.string.msg_device_operate_failed));
				// The first failing device ends the check. onFail is called directly here, since
				// CloudTask calls it only for failed results.
				onFail(reply);
				return;
			}
		}
		if (callback != null) {
			callback.success();
		}
	}
}
