/*
 * Onboarding screen that pages through up to five guide images in a ViewPager, with a row of dots
 * that mark the current page and act as tap targets. The layout name can come from the
 * guideLayoutName intent extra. Images guide_1 to guide_5 are added only when the drawable exists,
 * so the page count equals the number found. Selecting a page moves the disabled dot and shows the
 * start button only on the last page. Pressing that button stores loaded=true in shared
 * preferences, opens the activity named by AppConstants.AFTER_GUIDE_ACTIVITY and finishes this
 * one.
 */
package com.fenretor.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenretor.AppConstants;
import com.fenretor.AppSharePref;
import com.fenretor.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	private List<View> views;
	private GuideAdapter vpAdapter;
	private ViewPager vp;
	private ImageView[] dots;
	private int currentIndex;
	private List<Integer> picIdList = new ArrayList<Integer>();
	private Button startBtn = null;
	
	private GuideActivity me = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String layoutName = "lb_guide";
		if(intent != null){
			String extraLayoutName = intent.getStringExtra("guideLayoutName");
			if(extraLayoutName != null)
				layoutName = extraLayoutName;
		}
		int layoutId = ResUtil.getLayout(getApplication(), layoutName);
		setContentView(layoutId);
		
		// A zero id means the drawable is absent; skipping it keeps the list dense, so if guide_1,
		// guide_2 and guide_4 exist there are three pages.
		int id = ResUtil.getDrawable(getApplication(), "guide_1");
		if(id != 0){
			picIdList.add(id);
		}
		
		id = ResUtil.getDrawable(getApplication(), "guide_2");
		if(id != 0){
			picIdList.add(id);
		}
		
		id = ResUtil.getDrawable(getApplication(), "guide_3");
		if(id != 0){
			picIdList.add(id);
		}
		
		id = ResUtil.getDrawable(getApplication(), "guide_4");
		if(id != 0){
			picIdList.add(id);
		}
		
		id = ResUtil.getDrawable(getApplication(), "guide_5");
		if(id != 0){
			picIdList.add(id);
		}
		
		AppConstants.APP_ACTIVITY = me;
		
		id = ResUtil.getId(getApplication(), "guide_start");
		if(id != 0){
			startBtn = ((Button)findViewById(id));
			startBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Saved before the class lookup, so the flag stays set even if the class is
					// not found and this screen stays open.
					AppSharePref.getInstance().save("loaded", true);
					try {
						Class<?> clz = Class.forName(AppConstants.AFTER_GUIDE_ACTIVITY);
						Intent intent = new Intent(me , clz);
						startActivity(intent);
						// Finishing removes the guide from the back stack, so back from the next
						// activity does not return here.
						me.finish();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
		    		
				}
			});
		}
		
		views = new ArrayList<View>();
		
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for(int i = 0; i < picIdList.size(); i++){
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setImageResource(picIdList.get(i));
			views.add(iv);
		}
		
		id = ResUtil.getId(getApplication(), "viewpager");
		vp = (ViewPager) findViewById(id);
		vpAdapter = new GuideAdapter(views);
		
		vp.setAdapter(vpAdapter);
		//绑定回调
		vp.setOnPageChangeListener(this);
		initDots();
	}
	
	
	/**
	 * 初始化小点资源
	 */
	private void initDots(){
		int id = ResUtil.getId(getApplication(), "ll");
		LinearLayout ll = (LinearLayout) findViewById(id);
		
		// The ll container must hold at least as many ImageView children as there are pages, and
		// there must be at least one page because dot 0 is disabled unconditionally.
		dots = new ImageView[picIdList.size()];
		for(int i = 0; i < picIdList.size(); i ++){
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			// The tag is the page index that onClick reads back to jump to that page.
			dots[i].setTag(i);
		}
		
		currentIndex = 0;
		// A disabled dot marks the current page; all others stay enabled.
		dots[currentIndex].setEnabled(false);
	}

	/**
	 * 设置当前view
	 * 
	 * @param position
	 */
	private void setCurView(int position){
		// Out-of-range taps are ignored; a valid change reaches setCurDot afterwards through
		// onPageSelected.
		if (position < 0 || position >= picIdList.size()) {
			return;
		}
		vp.setCurrentItem(position);
	}

	/**
	 * 设置当前的小点
	 * @param position
	 */
	private void setCurDot(int position){
		// The equality check matters: without it the same dot would be disabled and then
		// re-enabled, leaving no dot marked.
		if(position < 0 || position > picIdList.size() -1 || currentIndex == position){
			return;
		}
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
		setStartButton(position);
	}
	
	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		setCurView(position);
	}
	
	private void setStartButton(int position){
		// The button shows only on the last page. INVISIBLE keeps its layout space on the other
		// pages. Before the first page change, its visibility is whatever the layout declares.
		// A layout without guide_start has no button to show.
		if(startBtn == null){
			return;
		}
		if(position == picIdList.size() - 1){
			startBtn.setVisibility(View.VISIBLE);
		}else{
			startBtn.setVisibility(View.INVISIBLE);
		}
	}

}
