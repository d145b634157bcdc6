/*
 * Sends client id, mac, user name and password. On success it stores the session id and user id in
 * the shared Account and saves it, then moves on by message or by opening afterAction.
 */
package com.hf.u.task;

import android.content.Intent;

import com.fenretor.activity.MainActivity;
import com.fenretor.user.Account;
import com.hf.u.http.LoginReq;
import com.meltetro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in and saves the account. Success sends 10011 to the screen's handler, or opens afterAction
 * (a class name) when one is given; a failed automatic login sends 10013 instead of a toast.
 */
public class LoginTask extends CloudTask<LoginReq> {
	private boolean auto;
	private String afterAction;

	public LoginTask(MainActivity ctx, boolean auto, String afterAction) {
		super(ctx, "login", R.string.tip_logining);
		this.auto = auto;
		this.afterAction = afterAction;
	}

	@Override
	JSONObject toJson(LoginReq req) throws JSONException {
		return new JSONObject().put("clientId", req.clientId).put("mac", req.mac)
				.put("userName", req.userName).put("password", req.password);
	}

	@Override
	void onSuccess(JSONObject rsp) throws JSONException {
		Account account = Account.getSingle();
		// User name and password come from the request; only sid and userId come from the reply.
		account.userName = req.userName;
		account.password = req.password;
		account.sid = rsp.getLong("sid");
		account.userId = rsp.getInt("userId");
		account.isSave = true;
		// A reply missing sid or userId throws before this point, so nothing is written to the
		// file.
		account.saveUserToFS();
		if (afterAction == null) {
			ctx.getHandler().sendEmptyMessage(10011);
			return;
		}
		try {
			ctx.startActivity(new Intent(ctx, Class.forName(afterAction)));
			ctx.finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	int errorString(int result) {
		// Returning 0 keeps CloudTask from showing a toast for automatic logins.
		return auto ? 0 : super.errorString(result);
	}

	@Override
	void onFail(JSONObject rsp) {
		if (auto) {
			// A manual login failure does nothing beyond the toast, and the callback is never
			// called here.
			ctx.getHandler().sendEmptyMessage(10013);
		}
	}
}
