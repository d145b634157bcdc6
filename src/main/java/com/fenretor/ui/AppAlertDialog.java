/*
 * Builds and shows AlertDialogs whose buttons all report to one DialogInvoker. The public
 * overloads differ only in the dialog body (a message, a view, or a view with a title). All of
 * them go through the private show, which adds the buttons and shows the dialog at once.
 */
package com.fenretor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Confirm dialogs. The button labels come as one comma-separated string such as "OK,Cancel": the
 * first is the positive button, the second (if any) the negative one.
 */
public class AppAlertDialog {

	public interface DialogInvoker {
		void doInvoke(DialogInterface dialog, int btndex);
	}

	public static AlertDialog show(Context ctx, String msg, String btns, DialogInvoker invoker) {
		return show(new AlertDialog.Builder(ctx).setMessage(msg), btns, invoker);
	}

	public static AlertDialog show(Context ctx, View contentView, String btns, DialogInvoker invoker) {
		return show(new AlertDialog.Builder(ctx).setView(contentView), btns, invoker);
	}

	public static AlertDialog show(Context ctx, View contentView, String title, String btns,
			DialogInvoker invoker) {
		return show(new AlertDialog.Builder(ctx).setTitle(title).setView(contentView), btns, invoker);
	}

	private static AlertDialog show(AlertDialog.Builder builder, String btns, final DialogInvoker invoker) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With a null invoker the buttons only close the dialog; which is
				// DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
				if (invoker != null) {
					invoker.doInvoke(dialog, which);
				}
			}
		};
		// btns must not be null. Without a comma only the positive button exists, and labels after
		// the second are ignored; for example, "OK, Cancel" gives the buttons OK and Cancel.
		String[] labels = btns.split(",");
		builder.setPositiveButton(labels[0].trim(), listener);
		if (labels.length > 1) {
			builder.setNegativeButton(labels[1].trim(), listener);
		}
		return builder.show();
	}
}
