/*
 * Shows the sign-in form, prefilled from the stored account, and starts a login task once both
 * fields are filled. onCreate keeps an optional follow-up action from the launching intent, and
 * the submit click passes it on to the task. The handler answers message 10011 by opening the
 * device list and closing this screen. The form also links to registration and to a password
 * recovery notice.
 */
package com.meltetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenretor.ui.AppToast;
import com.fenretor.user.Account;
import com.fenretor.util.LogUtil;
import com.fenretor.util.ToolUtil;
import com.meltetro.R;
import com.hf.HFConstants;
import com.hf.u.http.LoginReq;
import com.hf.u.task.LoginTask;
import com.solrovik.activity.MainActivityAdapter;

public class LoginActivity extends MainActivityAdapter {
	private LoginActivity me = this;
	private String afterAction = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				// This stays null when the intent has no extras or no such key; the submit
				// listener reads the field at click time, not when the listener is created.
				afterAction = bundle.getString("loginAfterAction");
			}
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 10011: {
				Intent intent = new Intent(me, DeviceListActivity.class);
				intent.putExtra("headerTitle",
						me.getString(R.string.page_title_devicelist));
				me.startActivity(intent);
				// Finishing removes login from the back stack, so pressing back from the device
				// list does not return here.
				me.finish();
				break;
			}
			default:
			}
		}
	};

	@Override
	protected void renderHeader(Bundle savedInstanceState) {
		TextView titleTv = (TextView) findViewById(R.id.hd_title);
		titleTv.setText(me.getString(R.string.btn_login));
		hideLeftBtn();
	}
	
	@Override
	protected void renderView(Bundle savedInstanceState) {
		setContentView(R.layout.login);
		final EditText userNameView = (EditText) findViewById(R.id.phone);
		final EditText passwordView = (EditText) findViewById(R.id.password);
		Button submitBtn = (Button) findViewById(R.id.submitBtn);
		String _userName = Account.getSingle().userName;
		// Null stored values are shown as empty fields.
		_userName = _userName == null ? "" : _userName;
		userNameView.setText(_userName);
		String _password = Account.getSingle().password;
		_password = _password == null ? "" : _password;
		passwordView.setText(_password);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = userNameView.getText().toString();
				String password = passwordView.getText().toString();

				// The trim is only for the emptiness check: a name of only spaces is rejected, but
				// a name like " bob " is sent with its spaces.
				if (userName.trim().length() == 0) {
					AppToast.showLong(me,
							me.getString(R.string.msg_form_input_username));
				} else if (password.trim().length() == 0) {
					AppToast.showLong(me,
							me.getString(R.string.msg_form_input_password));
				} else {
					String mac = ToolUtil.getLocalMacAddress(me);
					LogUtil.i(this, "mac:" + mac);
					// The request carries the fixed client id and this device's MAC address, which
					// is logged first.
					LoginReq req = new LoginReq(HFConstants.CLIENT_ID, mac);
					req.userName = userName;
					req.password = password;
					new LoginTask(me, false,afterAction).execute(req);
				}
			}
		});
		
		//findBackPwd
		TextView findBackPwdTv = (TextView) findViewById(R.id.findBackPwd);
		findBackPwdTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppToast.showShort(me, "Server does not support");
				
			}
		});
		
		//regist
		TextView registWordTv = (TextView) findViewById(R.id.registWord);
		registWordTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(me, RegistActivity.class);
				intent.putExtra("headerTitle",me.getString(R.string.page_title_regist));
				// Login is not finished here, so pressing back from registration returns to this
				// form.
				startActivity(intent);
			}
		});
		
		TextView enter = (TextView) findViewById(R.id.enter);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(me, DeviceListActivity.class);
				intent.putExtra("headerTitle",me.getString(R.string.page_title_devicelist));
				startActivity(intent);
				me.finish();
			}
		});
		// Set to GONE, so the direct entry link takes no taps and no space; its listener above
		// stays attached.
		enter.setVisibility(View.GONE);
	}

	@Override
	public Handler getHandler() {
		return handler;
	}
}
