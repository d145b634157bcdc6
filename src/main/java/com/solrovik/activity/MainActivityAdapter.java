/*
 * A base activity that sets up a shared header. It fills the title and right-button text from the
 * intent extras "headerTitle" and "right_button", makes the left button go back, and keeps the
 * header views in the inherited fields mLeftBtn, mRightBtn and mTitle. The footer is left empty,
 * and subclasses can hide either header button.
 */
package com.solrovik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenretor.activity.MainActivity;
import com.meltetro.R;

public abstract class MainActivityAdapter extends MainActivity {

	@Override
	protected void renderHeader(Bundle savedInstanceState) {		
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				String title = bundle.getString("headerTitle");
				if(title != null) {
					TextView titleTv = (TextView) findViewById(R.id.hd_title);
					titleTv.setText(title);
				}
				String rightBtnWord = bundle.getString("right_button");
				if(rightBtnWord != null) {
					Button rightBtn = (Button) findViewById(R.id.hd_btn_right);
					rightBtn.setText(rightBtnWord);
				}
			}
		}
		
		// These null checks let layouts without some header views still use this class; the
		// lookups above do not check.
		View mLeft = findViewById(R.id.hd_btn_left);
		if (mLeft != null) {
			mLeftBtn = (Button) mLeft;
			mLeftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					me.onBackPressed();
				}
			});
		}

		View mRight = findViewById(R.id.hd_btn_right);
		if (mRight != null) {
			mRightBtn = (Button) mRight;
		}

		View title = findViewById(R.id.hd_title);
		if (title != null) {
			mTitle = (TextView) title;
		}

	}

	
	@Override
	protected void renderFooter(Bundle savedInstanceState) {
	}
	
	/**
	 * GONE rather than INVISIBLE, so the hidden button also gives up its layout space.
	 */
	protected void hideLeftBtn() {
		View leftBtn = findViewById(R.id.hd_btn_left);
		if(leftBtn != null) {
			leftBtn.setVisibility(View.GONE);
		}
	}

	protected void hideRightBtn() {
		View rightBtn = findViewById(R.id.hd_btn_right);
		if(rightBtn != null) {
			rightBtn.setVisibility(View.GONE);
		}
	}
}
