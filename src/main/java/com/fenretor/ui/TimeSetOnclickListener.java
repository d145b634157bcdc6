/*
 * Click handler that opens a titled dialog with a 24-hour time picker for the bound TextView and,
 * on confirm, writes the chosen time back as hour:minute. The TextView's tag holds the last
 * confirmed time, so the next click reopens the picker at that time; without a tag the picker
 * starts at the current hour.
 */
package com.fenretor.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenretor.util.ResUtil;

import java.util.Calendar;

public class TimeSetOnclickListener implements View.OnClickListener {

    private TextView textView;
    private Activity ctx;

    public TimeSetOnclickListener(Activity ctx, TextView view) {
        this.textView = view;
        this.ctx = ctx;
    }

    @Override
    public void onClick(View view) {
        View contentView = LayoutInflater.from(ctx).inflate(ResUtil.getLayout(ctx, "timepicker"), null);
        final TimePicker timepicker = (TimePicker) contentView.findViewById(ResUtil.getId(ctx, "timepicker"));
        timepicker.setIs24HourView(true);
        // 默认设为当前小时, 如果是已经设置过的则使用已设置的时间
        timepicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        final Object tag = textView.getTag();
        if (tag != null) {
            // Needs exactly two parts: '7:45' presets 7:45, anything else keeps the current hour;
            // a non-numeric part is caught and logged, possibly after the hour was already set.
            String[] times = ((String) tag).split(":");
            if (times.length == 2) {
                try {
                    timepicker.setCurrentHour(Integer.valueOf(times[0]));
                    timepicker.setCurrentMinute(Integer.valueOf(times[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        AppAlertDialog.show(ctx,
                            contentView,
                            ResUtil.getString(ctx, "dialog_title_time_setting"),
                            ResUtil.getString(ctx, "btn_confirm_cancel"),
                            new AppAlertDialog.DialogInvoker() {
                                @Override
                                public void doInvoke(DialogInterface dialog, int btndex) {
                                    if (btndex == DialogInterface.BUTTON_POSITIVE) {
                                        String time = timepicker.getCurrentHour() +
                                                ":" +
                                                timepicker.getCurrentMinute();
                                        textView.setText(time);
                                        // Saving the same text as the tag is what lets the next
                                        // click preset the picker; minutes are not padded, so 7 h
                                        // 5 min is stored as '7:5'.
                                        textView.setTag(time);
                                    }
                                }
                            });
    }
}
