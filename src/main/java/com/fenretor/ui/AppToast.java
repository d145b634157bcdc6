/*
 * Shows a short or long toast with the given text, making a new Toast on each call.
 */
package com.fenretor.ui;

import android.content.Context;
import android.widget.Toast;

public class AppToast {

	public static void showShort(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
}
