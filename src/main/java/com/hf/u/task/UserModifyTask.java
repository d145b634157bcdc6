/*
 * Sends the profile under userInfo and shows a toast on success; no callback is involved.
 */
package com.hf.u.task;

import com.fenretor.activity.MainActivity;
import com.fenretor.ui.AppToast;
import com.hf.u.http.UserModifyReq;
import com.meltetro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the user's profile (phone, email, display name).
 */
public class UserModifyTask extends CloudTask<UserModifyReq> {

	public UserModifyTask(MainActivity ctx) {
		super(ctx, "userModify", R.string.msg_modify_userinfo);
	}

	@Override
	JSONObject toJson(UserModifyReq req) throws JSONException {
		// userInfoJson leaves out null fields, so only the fields that are set are sent.
		return new JSONObject().put("userInfo", userInfoJson(req.userInfo));
	}

	@Override
	void onSuccess(JSONObject rsp) {
		AppToast.showShort(ctx, ctx.getString(R.string.msg_modify_userinfo_success));
	}
}
