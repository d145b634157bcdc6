/*
 * Lets the user change the password: renderView binds the old, new and repeated password fields,
 * and the submit button that renderHeader shows checks them and sends a revise request.
 */
package com.meltetro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenretor.ui.AppToast;
import com.meltetro.R;
import com.hf.u.http.RevisePasswordReq;
import com.hf.u.task.RevisePasswordTask;
import com.solrovik.activity.MainActivityAdapter;

public class ModifyPwdActivity extends MainActivityAdapter {
	private EditText mOldPasswordET;
	private EditText mNewPasswordET;
	private EditText mNewPasswordAgainET;

	/**
	 * Ignores every message it receives.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	protected void renderView(Bundle savedInstanceState) {
		setContentView(R.layout.modify_password);

		mOldPasswordET = (EditText) this.findViewById(R.id.oldPassword);
		mNewPasswordET = (EditText) this.findViewById(R.id.newPassword);
		mNewPasswordAgainET = (EditText) this.findViewById(R.id.newPasswordAgain);
	}

	@Override
	protected void renderHeader(Bundle savedInstanceState) {
		super.renderHeader(savedInstanceState);
		Button rightBtn = (Button) findViewById(R.id.hd_btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(me.getString(R.string.btn_submit));
		 rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// All three inputs are trimmed before both the checks and the request, so "abc
					// " and "abc" count as equal and "abc" is what gets sent.
					String oldPwd = mOldPasswordET.getText().toString().trim();
					String newPwd = mNewPasswordET.getText().toString().trim();
					String newPwdAgain = mNewPasswordAgainET.getText().toString().trim();
					
					// Checks run in order and stop at the first failure: empty old password, then
					// either new field empty, then a mismatch.
					if(oldPwd.length() == 0){
						AppToast.showShort(me,  
								me.getString(R.string.error_old_password_not_empty));
					}else if(newPwd.length() == 0 || newPwdAgain.length() == 0){
						AppToast.showShort(me,  
								me.getString(R.string.error_password_not_empty));
					}else if(!newPwd.equals(newPwdAgain)){
						AppToast.showShort(me,  
								me.getString(R.string.error_password_not_equal));
					}else{
						RevisePasswordReq req = new RevisePasswordReq();
						req.newPwd = newPwd;
						req.oldPwd = oldPwd;
						// The task is given this activity; the empty handler in this class does
						// nothing with any reply.
						RevisePasswordTask task = new RevisePasswordTask(me);
						task.execute(req);
					}
				}
			});
	}
}
