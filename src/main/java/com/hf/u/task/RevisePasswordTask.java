/*
 * Sends the old and new password; the account keeps the new one, saved to file, only once the
 * cloud accepts it.
 */
package com.hf.u.task;

import com.fenretor.activity.MainActivity;
import com.fenretor.ui.AppToast;
import com.fenretor.user.Account;
import com.hf.HFConstants;
import com.hf.u.http.RevisePasswordReq;
import com.meltetro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the password; on success the saved password follows.
 */
public class RevisePasswordTask extends CloudTask<RevisePasswordReq> {

	public RevisePasswordTask(MainActivity ctx) {
		super(ctx, "revisePassword", R.string.msg_modifing_password);
	}

	@Override
	JSONObject toJson(RevisePasswordReq req) throws JSONException {
		return new JSONObject().put("oldPwd", req.oldPwd).put("newPwd", req.newPwd);
	}

	@Override
	void onSuccess(JSONObject rsp) {
		Account account = Account.getSingle();
		// Taken from the request, since the reply is not read.
		account.password = req.newPwd;
		account.saveUserToFS();
		AppToast.showShort(ctx, ctx.getString(R.string.msg_modify_password_success));
	}

	@Override
	int errorString(int result) {
		// Here PASSWORD_INVALID refers to the old password, so it gets its own text; other codes
		// keep the shared ones.
		if (result == HFConstants.Error.ERROR_CODE_SECURITY_PASSWORD_INVALID) {
			return R.string.error_old_password_invalid;
		}
		return super.errorString(result);
	}
}
