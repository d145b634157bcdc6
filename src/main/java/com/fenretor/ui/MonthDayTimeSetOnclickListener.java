/*
 * Click handler that opens a dialog with a 24-hour time picker and, on confirm, writes the chosen
 * time into the given TextView as hour:minute. The picker is preset from the clicked view's tag
 * when that tag is a string of that form.
 */
package com.fenretor.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenretor.util.ResUtil;

public class MonthDayTimeSetOnclickListener implements View.OnClickListener {

    private TextView textView;
    private Activity ctx;

    public MonthDayTimeSetOnclickListener(Activity ctx, TextView view) {
        this.textView = view;
        this.ctx = ctx;
    }

    @Override
    public void onClick(View view) {
        View contentView = LayoutInflater.from(ctx).inflate(ResUtil.getLayout(ctx, "timepicker"), null);
        final TimePicker timepicker = (TimePicker) contentView.findViewById(ResUtil.getId(ctx, "timepicker"));
        timepicker.setIs24HourView(true);
        Object tag = view.getTag();
        // 如果是已经设置过的
        if (tag != null) {
            // The tag must be a String split into exactly two parts, so '8:30' presets 8:30 while
            // '8' leaves the picker unchanged; a non-numeric part is caught and logged.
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

        AppAlertDialog.show(ctx, contentView, ResUtil.getString(ctx, "btn_confirm_cancel"), new AppAlertDialog.DialogInvoker() {
            @Override
            public void doInvoke(DialogInterface dialog, int btndex) {
                if (btndex == DialogInterface.BUTTON_POSITIVE) {
                    // Numbers are joined without padding, so 9 h 5 min becomes '9:5'.
                    textView.setText(timepicker.getCurrentHour() + ":" + timepicker.getCurrentMinute());
                }
            }
        });
    }
}
