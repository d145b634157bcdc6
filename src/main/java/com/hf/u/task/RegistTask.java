/*
 * Sends the client id and the new profile; CloudTask sends no sid for this command.
 */
package com.hf.u.task;

import com.fenretor.activity.MainActivity;
import com.fenretor.ui.AppToast;
import com.hf.u.http.RegistReq;
import com.meltetro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the account; on success a toast and back to the login screen.
 */
public class RegistTask extends CloudTask<RegistReq> {

	public RegistTask(MainActivity ctx) {
		super(ctx, "regist", R.string.msg_regist_account);
	}

	@Override
	JSONObject toJson(RegistReq req) throws JSONException {
		// userInfoJson leaves out null profile fields.
		return new JSONObject().put("clientId", req.clientId).put("userInfo", userInfoJson(req.userInfo));
	}

	@Override
	void onSuccess(JSONObject rsp) {
		AppToast.showShort(ctx, ctx.getString(R.string.regist_success));
		// finish closes only on success, so after an error the screen stays open for another try.
		ctx.finish();
	}
}
