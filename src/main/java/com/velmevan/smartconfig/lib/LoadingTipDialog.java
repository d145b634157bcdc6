/*
 * Gives the smart config code the app's shared loading tip by passing the activity on to
 * WebLoadingTipDialog.getInstance.
 */
package com.velmevan.smartconfig.lib;

import android.app.Activity;

import com.fenretor.ui.WebLoadingTipDialog;

/** The smart config library's name for the app's loading tip, com.fenretor.ui.WebLoadingTipDialog. */
public class LoadingTipDialog {

	public static WebLoadingTipDialog getInstance(Activity act) {
		return WebLoadingTipDialog.getInstance(act);
	}
}
