package com.velmevan.smartconfig.lib;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The smart config library's loading tip: one per activity. */
public class LoadingTipDialog {
	private static Map<Activity, LoadingTipDialog> instances = new HashMap<Activity, LoadingTipDialog>();

	private Activity act;
	private ProgressDialog dialog;

	private LoadingTipDialog(Activity act) {
		this.act = act;
	}

	public static synchronized LoadingTipDialog getInstance(Activity act) {
		// Tips of destroyed activities are dropped.
		Iterator<Activity> it = instances.keySet().iterator();
		while (it.hasNext()) {
			if (it.next().isDestroyed()) {
				it.remove();
			}
		}
		LoadingTipDialog tip = instances.get(act);
		if (tip == null) {
			tip = new LoadingTipDialog(act);
			instances.put(act, tip);
		}
		return tip;
	}

	public void show(String msg) {
		if (act.isFinishing()) {
			return;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(act);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(msg);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
