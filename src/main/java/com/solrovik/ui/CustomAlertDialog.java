/*
 * Builds a dialog with no title bar whose body is inflated from custom_alert_dialog. The nested
 * Builder only stores a title, a content view and two button texts with their listeners. create()
 * then fills one freshly inflated layout from those values in a single pass and hides whatever was
 * never set.
 */
package com.solrovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltetro.R;

/**
 * A dialog on the custom_alert_dialog layout: title, content view, and up to two
 * buttons. Views and buttons that are not set are hidden.
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		private View contentView;
		private CharSequence positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The resource id is resolved at once through the builder's context, so a bad id fails
		 * here and not in create().
		 */
		public Builder setTitle(int title) {
			this.title = context.getText(title);
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveText = context.getText(text);
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeText = context.getText(text);
			this.negativeListener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(context);
			// Window features must be requested before the dialog gets content, so this has to
			// come before setContentView below.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);

			TextView titleTv = (TextView) layout.findViewById(R.id.title);
			if (title != null) {
				titleTv.setText(title);
			} else {
				titleTv.setVisibility(View.GONE);
			}
			// The message view is always hidden, because the builder has no way to fill it.
			layout.findViewById(R.id.message).setVisibility(View.GONE);
			// A view can have only one parent, so a given content view can go into only one
			// created dialog.
			if (contentView != null) {
				((FrameLayout) layout.findViewById(R.id.content)).addView(contentView);
			}
			button(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			button(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/** A click calls the listener (if any) with the button's index, then closes the dialog. */
		private void button(final CustomAlertDialog dialog, Button btn, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Without text the button stays gone and gets no click handler, even when a listener
			// was given.
			if (text == null) {
				btn.setVisibility(View.GONE);
				return;
			}
			btn.setText(text);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// Dismissal runs after the listener, so the listener still sees the open
					// dialog. It also runs when no listener is set.
					dialog.dismiss();
				}
			});
		}
	}
}
