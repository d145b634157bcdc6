/*
 * Runs one cloud request for each subclass. onPreExecute shows the tip. doInBackground builds the
 * JSON with toJson, adds cmd and sid, and POSTs it. onPostExecute dismisses the tip and routes the
 * reply: a success result goes to onSuccess. Anything else, including no reply or a JSONException
 * in onSuccess, shows the errorString toast when that is not 0 and then calls onFail. Subclasses
 * override errorString and onFail to change how failures show, and they read req, which is set on
 * the worker thread.
 */
package com.hf.u.task;

import com.fenretor.AppConfig;
import com.fenretor.NetworkAsyncTask;
import com.fenretor.activity.MainActivity;
import com.fenretor.ui.AppToast;
import com.fenretor.ui.WebLoadingTipDialog;
import com.fenretor.user.Account;
import com.fenretor.util.LogFileUtil;
import com.fenretor.util.ToolUtil;
import com.hf.HFConstants;
import com.hf.u.po.HFUserInfo;
import com.meltetro.R;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The round trip of every cloud task: the request, as JSON naming its command and (after login)
 * carrying the session id, is POSTed to the cloud; the reply carries "result" (1 or an
 * HFConstants.Error code) and the answer's fields. A loading tip shows while it runs.
 */
abstract class CloudTask<P> extends NetworkAsyncTask<P, Void, JSONObject> {
	/**
	 * Plain http only. The platform's own old org.apache.http.conn classes come first on Android
	 * (and in Robolectric's android-all): HttpClient's default SSL set-up fails to load against
	 * them, and their ConnectTimeoutException has only the (String) constructor, so a connect
	 * timeout is raised here with that one.
	 */
	private static final Registry<ConnectionSocketFactory> HTTP_ONLY = RegistryBuilder
			.<ConnectionSocketFactory> create().register("http", new PlainConnectionSocketFactory() {
				// Only a connect timeout is converted; other IOExceptions pass through unchanged.
				@Override
				public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
						InetSocketAddress remoteAddress, InetSocketAddress localAddress,
						HttpContext context) throws IOException {
					try {
						return super.connectSocket(connectTimeout, socket, host, remoteAddress,
								localAddress, context);
					} catch (SocketTimeoutException e) {
						throw new ConnectTimeoutException("Connect to " + host + " timed out");
					}
				}
			}).build();

	/**
	 * The command name put into every body; "login" and "regist" also go without a sid.
	 */
	private final String cmd;
	private final int tipId;
	/**
	 * Taken from the first execute argument in doInBackground, and read later by subclasses in
	 * onSuccess.
	 */
	protected P req;

	/** tipId: the string shown while the task runs, 0 for none */
	CloudTask(MainActivity ctx, String cmd, int tipId) {
		// ctx and callback are inherited, and subclasses that take a callback set it themselves.
		this.ctx = ctx;
		this.cmd = cmd;
		this.tipId = tipId;
	}

	/** The request's own fields (cmd and sid are added here). */
	abstract JSONObject toJson(P req) throws JSONException;

	/** On the main thread, with a reply whose result is success. */
	abstract void onSuccess(JSONObject rsp) throws JSONException;

	/**
	 * On the main thread, after an error code (its toast already shown) or no reply (null rsp): the
	 * caller's callback, if it gave one, fails.
	 */
	void onFail(JSONObject rsp) {
		if (callback != null) {
			callback.fail();
		}
	}

	/** A profile as the cloud takes it; null fields are left out. */
	static JSONObject userInfoJson(HFUserInfo info) throws JSONException {
		// putOpt skips null values, so a profile with only phone set sends just that key.
		return new JSONObject().putOpt("userName", info.userName).putOpt("password", info.password)
				.putOpt("phone", info.phone).putOpt("email", info.email)
				.putOpt("displayName", info.displayName);
	}

	/** The string shown for an error code, 0 for none. */
	int errorString(int result) {
		// Any other code, including the INVALID_NUMBER given for a missing result, shows the
		// generic operate-failed text.
		switch (result) {
		case HFConstants.Error.ERROR_CODE_SECURITY_USER_NOT_EXIST:
			return R.string.error_username_not_exist;
		case HFConstants.Error.ERROR_CODE_SECURITY_PASSWORD_INVALID:
			return R.string.error_password_not_correct;
		case HFConstants.Error.ERROR_CODE_SECURITY_PASSWORD_EMPTY:
			return R.string.error_password_not_empty;
		case HFConstants.Error.ERROR_CODE_SECURITY_USER_ALREADY_EXIST:
			return R.string.error_username_used;
		case HFConstants.Error.ERROR_CODE_SECURITY_USER_PHONE_ALREADY_USED:
			return R.string.error_phone_used;
		case HFConstants.Error.ERROR_CODE_COMMOM_SESSION_ID_ILLEGAL:
			return R.string.error_session_id_illegal;
		case HFConstants.Error.ERROR_CODE_COMMOM_DATABASE_ACCESS_UNSUCCESSFUL:
			return R.string.error_db_access_failed;
		case HFConstants.Error.ERROR_CODE_DEVICE_NOT_ONLINE:
			return R.string.msg_device_not_online;
		default:
			return R.string.msg_operate_fail;
		}
	}

	@Override
	protected void onPreExecute() {
		if (tipId != 0) {
			WebLoadingTipDialog.getInstance(ctx).show(ctx.getString(tipId), false);
		}
	}

	@Override
	protected JSONObject doInBackground(P... params) {
		// Only the first argument is used.
		req = params[0];
		try {
			JSONObject body = toJson(req);
			body.put("cmd", cmd);
			// No session exists before these two commands, so they are sent without sid.
			if (!"login".equals(cmd) && !"regist".equals(cmd)) {
				body.put("sid", Account.getSingle().sid);
			}
			return post(body);
		} catch (Exception e) {
			// Errors in building, sending or parsing all end here, and the null return sends
			// onPostExecute to onFail(null).
			dealNetworkException(e, null);
			return null;
		}
	}

	private static JSONObject post(JSONObject body) throws Exception {
		// One timeout bounds connecting, waiting for data and getting a connection from the
		// manager.
		int timeout = AppConfig.getRequestTimeout();
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout)
				.setSocketTimeout(timeout).setConnectionRequestTimeout(timeout).build();
		// Each request builds a new client with a single-connection manager, so nothing is pooled
		// between tasks.
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(HTTP_ONLY))
				.setDefaultRequestConfig(config).build();
		try {
			HttpPost post = new HttpPost("http://" + AppConfig.getAppWebHost() + ":"
					+ AppConfig.getAppWebPort() + AppConfig.getWebAppContext1());
			post.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
			// The reply body is read as UTF-8; a body that is not a JSON object throws and becomes
			// a null reply.
			return new JSONObject(EntityUtils.toString(client.execute(post).getEntity(), "UTF-8"));
		} finally {
			// Closing the client releases its connection even when execute or parsing throws.
			client.close();
		}
	}

	@Override
	protected void onPostExecute(JSONObject rsp) {
		// The tip is dismissed before any callback, so a callback can open another dialog or
		// screen.
		if (tipId != 0) {
			WebLoadingTipDialog.getInstance(ctx).dismiss();
		}
		if (rsp == null) {
			onFail(null);
			return;
		}
		// A reply without result gets INVALID_NUMBER and so never counts as success.
		int result = rsp.optInt("result", HFConstants.INVALID_NUMBER);
		if (result == HFConstants.REQUEST_RESULT_SUCCESS) {
			try {
				onSuccess(rsp);
				return;
			} catch (JSONException e) {
				// After logging, control falls through. A success reply whose fields are missing
				// is treated as a failure, and errorString's default text is shown for it.
				LogFileUtil.error(ToolUtil.getExceptionTrace(e));
			}
		}
		int msg = errorString(result);
		// 0 means no toast, which LoginTask returns for automatic logins.
		if (msg != 0) {
			AppToast.showShort(ctx, ctx.getString(msg));
		}
		onFail(rsp);
	}
}
