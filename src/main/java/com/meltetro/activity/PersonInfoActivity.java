/*
 * Shows and edits the user's phone, email and display name. renderHeader binds the fields, wires a
 * save button and a link to the password screen, then starts a user query. Message 1001 on
 * mHandler, carrying a query response, fills the fields. Saving sends the edited values in a
 * modify request.
 */
package com.meltetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenretor.ui.AppToast;
import com.meltetro.R;
import com.hf.u.http.UserModifyReq;
import com.hf.u.http.UserQueryReq;
import com.hf.u.http.UserQueryRsp;
import com.hf.u.po.HFUserInfo;
import com.hf.u.task.UserModifyTask;
import com.hf.u.task.UserQueryTask;
import com.solrovik.activity.MainActivityAdapter;

public class PersonInfoActivity extends MainActivityAdapter {
	private TextView displayNameET;
	private TextView mPhoneTV;
	private TextView emailET;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what){
			case 1001:
				UserQueryRsp rsp = (UserQueryRsp)msg.obj;
				// A response without user info leaves the fields as they were; each null field is
				// shown as empty.
				if(rsp.userInfo!=null){
					mPhoneTV.setText(rsp.userInfo.phone==null?"":rsp.userInfo.phone);
					emailET.setText(rsp.userInfo.email==null?"":rsp.userInfo.email);
					displayNameET.setText(rsp.userInfo.displayName==null?"":rsp.userInfo.displayName);
				}
				break;
			}
		}
	};

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	protected void renderView(Bundle savedInstanceState) {
		setContentView(R.layout.person_info);
	}

	@Override
	protected void renderHeader(Bundle savedInstanceState) {
		super.renderHeader(savedInstanceState);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(me.getString(R.string.btn_save));

		// Fields are bound here, before the query below starts, because message 1001 writes to
		// them.
		mPhoneTV = (TextView) this.findViewById(R.id.phone);
		emailET = (EditText) this.findViewById(R.id.email);
		displayNameET = (EditText) this.findViewById(R.id.displayName);
		
		TextView modifyPwd = (TextView) this.findViewById(R.id.modifyPwd);
		modifyPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password screen opens on top without closing this one.
				startActivity(new Intent(me, ModifyPwdActivity.class));
			}
		});

		 mRightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone = mPhoneTV.getText().toString();
					String email = emailET.getText().toString();
					String displayName = displayNameET.getText().toString();
					
					// Values are not trimmed, so a phone of only spaces passes; the display name
					// may be empty.
					if(phone.length() == 0){
						AppToast.showShort(me,  
								me.getString(R.string.msg_form_input_phone));
					}else if(email.length() == 0){
						AppToast.showShort(me,  
								me.getString(R.string.msg_form_input_email));
					}else{
						UserModifyTask task = new UserModifyTask(me);
						UserModifyReq req = new UserModifyReq();
						// Only phone, email and display name are set on the new user info object
						// sent in the request.
						HFUserInfo userInfo = new HFUserInfo();
						req.userInfo = userInfo;
						userInfo.phone = phone;
						userInfo.email = email;
						userInfo.displayName = displayName;
						task.execute(req);
					}
				}
			});
		
		 //load user info
		 UserQueryTask task = new UserQueryTask(me);
		 UserQueryReq req = new UserQueryReq();
		 task.execute(req);
	}
}
