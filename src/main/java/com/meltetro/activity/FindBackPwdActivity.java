/*
 * Collects a phone number for password recovery behind a submit button in the header. renderView
 * binds the input and tip views, and renderHeader shows the right header button and wires it so
 * that its click reads the input that renderView bound.
 */
package com.meltetro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenretor.ui.AppToast;
import com.meltetro.R;
import com.solrovik.activity.MainActivityAdapter;

public class FindBackPwdActivity extends MainActivityAdapter {
	private TextView mPhoneTv;
	private TextView mTip;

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
		setContentView(R.layout.find_pwdback_input);

		mPhoneTv = (TextView) findViewById(R.id.phone);
		mTip = (TextView) findViewById(R.id.tip);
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
				String phone = mPhoneTv.getText().toString().trim();
				// The input is trimmed first, so a value made only of spaces counts as empty and
				// shows the toast; non-empty input triggers nothing further here.
				if (phone.length() == 0) {
					AppToast.showShort(FindBackPwdActivity.this.me,  
							FindBackPwdActivity.this.me
									.getString(R.string.msg_form_input_email));
				}
			}
		});
	}
}
