/*
 * Lets the user create or edit a device timer, either dated today or repeating on picked weekdays,
 * each with one switch time or a pair of times. renderView fills the form from an HFDeviceTimer in
 * the intent extras when editing, or from the current time when adding, and keeps the mac and seq
 * extras. showRepeatPicker edits the shared checkedItems array, which later decides between day
 * and weekday timer types. The header confirm button checks the times, builds one of four timer
 * classes, sends its hex form for the mac through DeviceSetTask, and on success returns the timer
 * as the result and finishes.
 */
package com.meltetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenretor.NetworkAsyncTask;
import com.fenretor.ui.AppToast;
import com.fenretor.ui.MonthDayTimeSetOnclickListener;
import com.fenretor.ui.TimeSetOnclickListener;
import com.fenretor.ui.WebLoadingTipDialog;
import com.hf.HFConstants;
import com.meltetro.R;
import com.hf.u.http.DeviceSetReq;
import com.hf.u.po.HFDayDeviceTimer;
import com.hf.u.po.HFDayPairDeviceTimer;
import com.hf.u.po.HFDeviceTimer;
import com.hf.u.po.HFWeekDayDeviceTimer;
import com.hf.u.po.HFWeekDayPairDeviceTimer;
import com.hf.u.task.DeviceSetTask;
import com.hf.u.util.TimerUtil;
import com.solrovik.activity.MainActivityAdapter;
import com.solrovik.ui.CustomAlertDialog;

import java.io.Serializable;
import java.util.Calendar;

public class AddTimerActivity extends MainActivityAdapter {

	private View periodContainer; // 重复周期
	private View mTimerContainer;

	private TextView mTime; // 时间
	private TextView mTime2; // 时间2
	private TextView mPeriod; // 日期
	private ToggleButton mTimerTogggle;
	private ToggleButton mTimerTogggle2;
	private ToggleButton mPairedSwitch;

	private RelativeLayout mTimerContainer2;

	private DayClickListener dayClickListener;

	/**
	 * Key of the single DeviceSetReq input entry; read from the "mac" extra and left null when the
	 * activity starts without extras.
	 */
	private String mac;

	/**
	 * Holds the timer being edited, then the timer built on confirm; success() returns whichever
	 * it holds last.
	 */
	private HFDeviceTimer mDeviceTimer;

	/**
	 * 0 for a new timer, the edited timer's own seq when editing, and in both cases replaced by
	 * the "seq" extra when one is given.
	 */
	private int seq = 0;

	/**
	 * Entries 0–6 follow the dialog's tv_day1…tv_day7 and ch_day1…ch_day7; entry 7 is set by the
	 * picker's confirm whenever any day is picked. TimerUtil turns the whole array into the
	 * weekday flag byte.
	 */
	boolean[] checkedItems = new boolean[8];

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
		setContentView(R.layout.add_timer);
		dayClickListener = new DayClickListener();
		mPeriod = (TextView) findViewById(R.id.period);

		mTime = (TextView) findViewById(R.id.time);
		mTime2 = (TextView) findViewById(R.id.time2);
		mTimerContainer = findViewById(R.id.timerContainer);

		// This runs before the edit data fills checkedItems near the end of this method, so it
		// tests the array's all-false start; the listener picked here is not swapped when the
		// picker later changes the days.
		if (!TimerUtil.isWeekTimer(checkedItems)) {
			TimeSetOnclickListener tso = new TimeSetOnclickListener(me, mTime);
			mTimerContainer.setOnClickListener(null);
			mTimerContainer.setOnClickListener(tso);
		} else {
			MonthDayTimeSetOnclickListener ts = new MonthDayTimeSetOnclickListener(me, mTime);
			mTimerContainer.setOnClickListener(null);
			mTimerContainer.setOnClickListener(ts);
		}

		periodContainer = findViewById(R.id.periodContainer);// 选日期(单个或多个)
		periodContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRepeatPicker();
			}
		});

		mPairedSwitch = (ToggleButton) findViewById(R.id.pairedSwitch);// 定时器二开关
		mTimerTogggle2 = (ToggleButton) findViewById(R.id.timerTogggle2);// 定时器二
		mTimerContainer2 = (RelativeLayout) findViewById(R.id.timerContainer2);// 定时器二容器

		mTimerTogggle2.setOnCheckedChangeListener(new CheckedChangeListener());
		if (!TimerUtil.isWeekTimer(checkedItems)) {
			TimeSetOnclickListener tso = new TimeSetOnclickListener(me, mTime2);
			mTimerContainer2.setOnClickListener(null);
			mTimerContainer2.setOnClickListener(tso);
		} else {
			MonthDayTimeSetOnclickListener ts = new MonthDayTimeSetOnclickListener(me, mTime2);
			mTimerContainer2.setOnClickListener(null);
			mTimerContainer2.setOnClickListener(ts);
		}

		// Turning pairing on gives toggle 2 the opposite state of toggle 1 and shows the second
		// time row; turning it off only hides the row, and the confirm button then builds a single
		// timer because it reads this switch.
		mPairedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mTimerTogggle2.setChecked(!mTimerTogggle.isChecked());
				}
				mTimerContainer2.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		mTimerTogggle = (ToggleButton) findViewById(R.id.timerTogggle);// 定时器开关
		mTimerTogggle.setOnCheckedChangeListener(new CheckedChangeListener());

		// Without extras nothing below runs, so both time labels keep their layout text and mac
		// stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Serializable obj = bundle.getSerializable("deviceTimer");
			mac = bundle.getString("mac");

			if (obj != null) { // edit timer
				mDeviceTimer = (HFDeviceTimer) obj;
				// get flag values
				byte flag = 0;
				// get flag values end
				String timeString = mDeviceTimer.getTimeString();
				// get time values
				if (mDeviceTimer instanceof HFWeekDayPairDeviceTimer) {
					HFWeekDayPairDeviceTimer dt = (HFWeekDayPairDeviceTimer) mDeviceTimer;
					flag = dt.flag;

					// Both toggles already carry CheckedChangeListener, so each setChecked here
					// also pushes the other toggle to the opposite state; the second call's side
					// effect lands on toggle 1.
					mTimerTogggle.setChecked(dt.statuses[0]);
					mTimerTogggle2.setChecked(dt.statuses[1]);
					// prepare second timer pair
					mTimerContainer2.setVisibility(View.VISIBLE);

					String t1 = dt.getFirstTimerString();
					mTime.setText(t1);
					mTime.setTag(t1);
					String t2 = dt.getSecondTimerString();
					mTime2.setText(t2);
					mTime2.setTag(t2);

					// Checking the paired switch also runs its listener, which again sets toggle 2
					// opposite to toggle 1 after the statuses above.
					mPairedSwitch.setChecked(true);
				} else if (mDeviceTimer instanceof HFWeekDayDeviceTimer) {
					HFWeekDayDeviceTimer dt = (HFWeekDayDeviceTimer) mDeviceTimer;
					flag = dt.flag;

					mTimerTogggle.setChecked(dt.status);

					mTime.setTag(timeString);
					mTime.setText(timeString);
				} else if (mDeviceTimer instanceof HFDayDeviceTimer) {
					// Only the two weekday branches assign flag, so for day timers it stays 0 and
					// the period label and day array below are built from 0.
					HFDayDeviceTimer dt = (HFDayDeviceTimer) mDeviceTimer;

					mTimerTogggle.setChecked(dt.status);

					mTime.setTag(timeString);
					mTime.setText(timeString);
				} else if (mDeviceTimer instanceof HFDayPairDeviceTimer) {
					HFDayPairDeviceTimer dt = (HFDayPairDeviceTimer) mDeviceTimer;

					mTimerTogggle.setChecked(dt.statuses[0]);
					mTimerTogggle2.setChecked(dt.statuses[1]);

					// prepare second timer pair
					mTimerContainer2.setVisibility(View.VISIBLE);

					String t1 = dt.getFirstTimerString();
					mTime.setText(t1);
					mTime.setTag(t1);
					String t2 = dt.getSecondTimerString();
					mTime2.setText(t2);
					mTime2.setTag(t2);

					mPairedSwitch.setChecked(true);
				}
				// set time values end

				mPeriod.setText(TimerUtil.parseWeekTimer(me, flag));// init day
				// Fills checkedItems from flag; this is the array showRepeatPicker ticks and the
				// confirm button scans.
				TimerUtil.setWeekFlagBooleanArray(checkedItems, flag);

				seq = mDeviceTimer.seq;

			} else { // add timer

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				// Parts are not zero-padded, so 9:05 becomes "9:5"; the confirm button relies on
				// this "H:M" shape when it splits on ':'.
				String time1 = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
				mTime.setText(time1);
				mTime.setTag(time1);

				// The second default is 30 minutes later; Calendar carries over the hour and day,
				// so 23:45 gives "0:15".
				cal.add(Calendar.MINUTE, 30);

				String time2 = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
				mTime2.setText(time2);
				mTime2.setTag(time2);
			}

			// -1 marks a missing extra.
			int seqExtra = bundle.getInt("seq", -1);
			if (seqExtra != -1) {
				seq = seqExtra;
			}
		}
	}

	/**
	 * Each day label carries its checkbox as a tag so DayClickListener can tick it. Clicks change
	 * checkedItems immediately, and Cancel puts back the picks the dialog opened with.
	 */
	public void showRepeatPicker() {
		LayoutInflater factory = (LayoutInflater) me.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = factory.inflate(R.layout.custom_alert_spinner_dialog, null);
		// dayClickListener
		final boolean[] openedItems = checkedItems.clone();

		// Tagging each label with its checkbox lets the one shared DayClickListener flip the right
		// box.
		customView.findViewById(R.id.tv_day1).setOnClickListener(dayClickListener);
		customView.findViewById(R.id.tv_day1).setTag(customView.findViewById(R.id.ch_day1));

		customView.findViewById(R.id.tv_day2).setOnClickListener(dayClickListener);
		customView.findViewById(R.id.tv_day2).setTag(customView.findViewById(R.id.ch_day2));

		customView.findViewById(R.id.tv_day3).setOnClickListener(dayClickListener);
		customView.findViewById(R.id.tv_day3).setTag(customView.findViewById(R.id.ch_day3));

		customView.findViewById(R.id.tv_day4).setOnClickListener(dayClickListener);
		customView.findViewById(R.id.tv_day4).setTag(customView.findViewById(R.id.ch_day4));

		customView.findViewById(R.id.tv_day5).setOnClickListener(dayClickListener);
		customView.findViewById(R.id.tv_day5).setTag(customView.findViewById(R.id.ch_day5));

		customView.findViewById(R.id.tv_day6).setOnClickListener(dayClickListener);
		customView.findViewById(R.id.tv_day6).setTag(customView.findViewById(R.id.ch_day6));

		customView.findViewById(R.id.tv_day7).setOnClickListener(dayClickListener);
		customView.findViewById(R.id.tv_day7).setTag(customView.findViewById(R.id.ch_day7));

		((CheckBox) customView.findViewById(R.id.ch_day1)).setChecked(checkedItems[0]);
		((CheckBox) customView.findViewById(R.id.ch_day2)).setChecked(checkedItems[1]);
		((CheckBox) customView.findViewById(R.id.ch_day3)).setChecked(checkedItems[2]);
		((CheckBox) customView.findViewById(R.id.ch_day4)).setChecked(checkedItems[3]);
		((CheckBox) customView.findViewById(R.id.ch_day5)).setChecked(checkedItems[4]);
		((CheckBox) customView.findViewById(R.id.ch_day6)).setChecked(checkedItems[5]);
		((CheckBox) customView.findViewById(R.id.ch_day7)).setChecked(checkedItems[6]);
		// Clicks are already stored in checkedItems by the time confirm runs; confirm only derives
		// entry 7 and refreshes the period text, and nothing is sent to the device here.
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(me).setContentView(customView)
				.setTitle(R.string.dialog_title_repeat_setting).setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { // 设置浮层确定按钮点击后
						// Example: only day 3 ticked gives isRepeat true and sets entry 7; no day
						// ticked clears entry 7, so the confirm button later builds a day timer.
						boolean isRepeat = false;
						for (int i = 0; i < 7; i++) {
							if (checkedItems[i]) {
								isRepeat = true;
								break;
							}
						}
						if (isRepeat) {
							checkedItems[7] = true; // repeat
						} else {
							checkedItems[7] = false; // unrepeat
						}

						mPeriod.setText(TimerUtil.parseWeekTimer(me, TimerUtil.getWeekTimerFlag(checkedItems))); // 获取选择的星期天数
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Copies all 8 entries back, entry 7 included, undoing every click made
						// since the dialog opened.
						System.arraycopy(openedItems, 0, checkedItems, 0, openedItems.length);
					}
				});
		CustomAlertDialog dialog = builder.create();
		dialog.show();

	}

	@Override
	protected void renderHeader(Bundle savedInstanceState) {
		super.renderHeader(savedInstanceState);
		mTitle.setText(me.getString(R.string.page_title_timer_setting));
		Button rightBtn = (Button) findViewById(R.id.hd_btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.btn_confirm);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String timeText = mTime.getText().toString();
				String timeText2 = mTime2.getText().toString();
				// The second time is only required while its row is shown, which the paired switch
				// controls.
				if (timeText.trim().length() == 0) {
					AppToast.showShort(me, me.getString(R.string.msg_time_is_empty));
					return;
				} else if (mTimerContainer2.getVisibility() == View.VISIBLE && timeText2.trim().length() == 0) {
					AppToast.showShort(me, me.getString(R.string.msg_second_time_is_empty));
					return;
				}

				// Both time texts must be "hour:minute" with integer parts; other text makes
				// parseInt throw or the read of index 1 fail.
				String[] time = timeText.split(":");

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				// Calendar months count from 0, hence +1; every day timer is dated today by the
				// device clock.
				int month = cal.get(Calendar.MONTH) + 1;
				int day = cal.get(Calendar.DAY_OF_MONTH);
				int hour = Integer.parseInt(time[0]);
				int minute = Integer.parseInt(time[1]);

				boolean isWeekTimer = false;

				// Any true entry, entry 7 included, selects a weekday timer; with nothing picked
				// the timer is a day timer.
				for (boolean b : checkedItems) {
					if (b) {
						isWeekTimer = true;
						break;
					}
				}

				int type = 0;
				String timerHex = "";

				if (!isWeekTimer) { // day
					if (!mPairedSwitch.isChecked()) { // single
						type = HFConstants.TIMER_TYPE_DAY_VALID;

						HFDayDeviceTimer deviceTimer = new HFDayDeviceTimer(seq, month, day, hour, minute, mTimerTogggle
								.isChecked(), type);
						mDeviceTimer = deviceTimer;
						timerHex = deviceTimer.toHexString();
					} else { // paired
						if (timeText2.trim().length() == 0) {
							AppToast.showShort(me, me.getString(R.string.msg_time_is_empty));
							return;
						}

						String[] time2 = timeText2.split(":");

						int hour2 = Integer.parseInt(time2[0]);
						int minute2 = Integer.parseInt(time2[1]);
						type = HFConstants.TIMER_TYPE_DAY_PAIR_VALID;
						// Both halves of a day pair share today's date and differ only in hour and
						// minute; casting to byte leaves 0–23 and 0–59 unchanged.
						byte[] months = { (byte) month, (byte) month };
						byte[] days = { (byte) day, (byte) day };
						byte[] hours = { (byte) hour, (byte) hour2 };
						byte[] minutes = { (byte) minute, (byte) minute2 };

						// Equal times are rejected before anything is sent: 8:30 and 8:30 shows a
						// toast and keeps the form open.
						if (hour == hour2 && minute == minute2) {
							AppToast.showLong(me, me.getString(R.string.msg_timer_cannot_same));
							return;
						}

						HFDayPairDeviceTimer deviceTimer = new HFDayPairDeviceTimer(seq, months, days, hours, minutes, new boolean[] {
								mTimerTogggle.isChecked(), mTimerTogggle2.isChecked() }, type);
						mDeviceTimer = deviceTimer;
						timerHex = deviceTimer.toHexString();
					}
				} else { // week

					if (!mPairedSwitch.isChecked()) { // single
						type = HFConstants.TIMER_TYPE_WEEKDAY_VALID;
						TimerUtil.log("add timer ... weekItems...", checkedItems);
						// The weekday flag is built from the whole 8-entry array, the same way the
						// picker builds its period text.
						HFWeekDayDeviceTimer deviceTimer = new HFWeekDayDeviceTimer(seq, type, TimerUtil.getWeekTimerFlag(checkedItems),
								(byte) hour, (byte) minute, mTimerTogggle.isChecked());
						mDeviceTimer = deviceTimer;
						timerHex = deviceTimer.toHexString();
					} else { // paired

						if (timeText2.trim().length() == 0) {
							AppToast.showShort(me, me.getString(R.string.msg_time_is_empty));
							return;
						}

						String[] time2 = timeText2.split(":");

						int hour2 = Integer.parseInt(time2[0]);
						int minute2 = Integer.parseInt(time2[1]);
						if (hour == hour2 && minute == minute2) {
							AppToast.showLong(me, me.getString(R.string.msg_timer_cannot_same));
							return;
						}

						byte[] hours = { (byte) hour, (byte) hour2 };
						byte[] minutes = { (byte) minute, (byte) minute2 };
						type = HFConstants.TIMER_TYPE_WEEKDAY_PAIR_VALID;
						HFWeekDayPairDeviceTimer deviceTimer = new HFWeekDayPairDeviceTimer(seq, TimerUtil
								.getWeekTimerFlag(checkedItems), hours, minutes, new boolean[] { mTimerTogggle.isChecked(),
								mTimerTogggle2.isChecked() }, type);
						mDeviceTimer = deviceTimer;
						timerHex = deviceTimer.toHexString();
					}
				}

				DeviceSetReq req = new DeviceSetReq();
				// The request carries one entry mapping the device mac to the timer's hex
				// encoding.
				req.input.put(mac, timerHex);

				DeviceSetTask task = new DeviceSetTask(me, new NetworkAsyncTask.TaskCallback() {

					@Override
					public void success() {
						// The built timer goes back to the caller under "deviceTimer" with
						// RESULT_OK before this activity closes.
						WebLoadingTipDialog.getInstance(me).dismiss();
						Intent intent = new Intent(me, DeviceDetailActivity.class);
						intent.putExtra("deviceTimer", mDeviceTimer);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}

					// Nothing happens on failure, so the form stays open with its values for
					// another try.
					@Override
					public void fail() {
					}
				});

				task.execute(req);

			}
		});
	}

	/**
	 * Keeps the two switch toggles opposite. Checking toggle 1 sets toggle 2 false, which fires
	 * this listener again and sets toggle 1 true; toggle 1 is already true, so CompoundButton
	 * sends no further change and the bounce stops.
	 */
	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView == mTimerTogggle) {
				mTimerTogggle2.setChecked(!isChecked);
			} else if (buttonView == mTimerTogggle2) {
				mTimerTogggle.setChecked(!isChecked);
			}
		}
	}

	/**
	 * Flips one day in checkedItems and its tagged checkbox together, so each box matches its
	 * entry; label N maps to entry N-1, and any other view id does nothing.
	 */
	class DayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_day1) {
				((CheckBox) v.getTag()).setChecked(!checkedItems[0]);
				checkedItems[0] = !checkedItems[0];
			} else if (v.getId() == R.id.tv_day2) {
				((CheckBox) v.getTag()).setChecked(!checkedItems[1]);
				checkedItems[1] = !checkedItems[1];
			} else if (v.getId() == R.id.tv_day3) {
				((CheckBox) v.getTag()).setChecked(!checkedItems[2]);
				checkedItems[2] = !checkedItems[2];
			} else if (v.getId() == R.id.tv_day4) {
				((CheckBox) v.getTag()).setChecked(!checkedItems[3]);
				checkedItems[3] = !checkedItems[3];
			} else if (v.getId() == R.id.tv_day5) {
				((CheckBox) v.getTag()).setChecked(!checkedItems[4]);
				checkedItems[4] = !checkedItems[4];
			} else if (v.getId() == R.id.tv_day6) {
				((CheckBox) v.getTag()).setChecked(!checkedItems[5]);
				checkedItems[5] = !checkedItems[5];
			} else if (v.getId() == R.id.tv_day7) {
				((CheckBox) v.getTag()).setChecked(!checkedItems[6]);
				checkedItems[6] = !checkedItems[6];
			}
		}
	}

}
