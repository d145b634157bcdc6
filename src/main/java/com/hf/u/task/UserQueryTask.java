/*
 * Sends an empty body, which CloudTask completes with cmd and sid, and copies the returned
 * profile, without password, into a UserQueryRsp for the screen.
 */
package com.hf.u.task;

import com.fenretor.activity.MainActivity;
import com.hf.u.http.UserQueryReq;
import com.hf.u.http.UserQueryRsp;
import com.hf.u.po.HFUserInfo;
import com.meltetro.R;

import org.json.JSONObject;

/**
 * Reads the user's profile and hands it to the screen as message 1001 (a UserQueryRsp).
 */
public class UserQueryTask extends CloudTask<UserQueryReq> {

	public UserQueryTask(MainActivity ctx) {
		super(ctx, "userQuery", R.string.tip_loading);
	}

	@Override
	JSONObject toJson(UserQueryReq req) {
		return new JSONObject();
	}

	@Override
	void onSuccess(JSONObject rsp) {
		UserQueryRsp result = new UserQueryRsp();
		JSONObject info = rsp.optJSONObject("userInfo");
		// Without userInfo in the reply, the message still goes out, with a null userInfo.
		if (info != null) {
			result.userInfo = new HFUserInfo();
			result.userInfo.userName = opt(info, "userName");
			result.userInfo.phone = opt(info, "phone");
			result.userInfo.email = opt(info, "email");
			result.userInfo.displayName = opt(info, "displayName");
		}
		ctx.getHandler().obtainMessage(1001, result).sendToTarget();
	}

	private static String opt(JSONObject o, String key) {
		// An absent key or a JSON null gives null rather than a string.
		return o.isNull(key) ? null : o.optString(key);
	}
}
