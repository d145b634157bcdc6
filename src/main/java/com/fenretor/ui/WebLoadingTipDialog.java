/*
 * Keeps one reusable ProgressDialog per activity in a static map. The dialog is created on the
 * first show and updated in place on later calls.
 */
package com.fenretor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.fenretor.AppConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One loading tip per activity. A tip the user cancels sets AppConstants.LOADING_TIP_DISMISS_NOW,
 * so the back press that cancelled it does not also count as an exit press.
 */
public class WebLoadingTipDialog {
	/**
	 * Keyed by activity; entries leave the map only through the sweep in getInstance.
	 */
	private static Map<Activity, WebLoadingTipDialog> instances = new HashMap<Activity, WebLoadingTipDialog>();

	private Activity act;
	private ProgressDialog dialog;

	private WebLoadingTipDialog(Activity act) {
		this.act = act;
	}

	public static synchronized WebLoadingTipDialog getInstance(Activity act) {
		// Tips of destroyed activities are dropped.
		Iterator<Activity> it = instances.keySet().iterator();
		while (it.hasNext()) {
			// isDestroyed needs API level 17 or later.
			if (it.next().isDestroyed()) {
				it.remove();
			}
		}
		WebLoadingTipDialog tip = instances.get(act);
		if (tip == null) {
			tip = new WebLoadingTipDialog(act);
			instances.put(act, tip);
		}
		return tip;
	}

	public void show(String msg) {
		show(msg, true);
	}

	public void show(String msg, boolean cancelable) {
		// Nothing is shown for an activity that is finishing, so no dialog is attached to a window
		// that is on its way out.
		if (act.isFinishing()) {
			return;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(act);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					AppConstants.LOADING_TIP_DISMISS_NOW = true;
				}
			});
		}
		dialog.setMessage(msg);
		// Message and cancelable are set again on every call, so one tip can be reused with new
		// text. Calling show while the tip is already showing only updates it. Touches outside
		// never cancel it.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		// dismiss does not fire the cancel listener, so closing the tip from code leaves
		// LOADING_TIP_DISMISS_NOW unchanged.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
