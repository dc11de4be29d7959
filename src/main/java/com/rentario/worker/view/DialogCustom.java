/*
 * Builds a themed message dialog with an OK button and a cancel button through a chained Builder.
 * create inflates the layout and applies only the message, button texts and listeners that were
 * set. Each listener receives the dialog so it can dismiss it. The layout gets no close handler
 * here, so a button without a listener does nothing when clicked.
 */
package com.rentario.worker.view;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentario.worker.R;

public class DialogCustom extends Dialog {

	public DialogCustom(Context context, int theme) {
		super(context, theme);
	}
	
	public static class Builder {
		private Context context;
		private String message;
		private String okText;
		private OnClickListener okListener;
		private String cancelText;
		private OnClickListener cancelListener;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public Builder setOkButton(String okText,
				OnClickListener listener) {
			this.okText = okText;
			this.okListener = listener;
			return this;
		}
		
		@TargetApi(11)
		public DialogCustom create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final DialogCustom dialog = new DialogCustom(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_custom_layout, null);
			dialog.setContentView(layout, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
			// Null fields are skipped, which leaves the layout's own text in place.
			if (message != null) {
				((TextView)layout.findViewById(R.id.dialog_content)).setText(message);
			}
			if (okText != null) {
				((Button)layout.findViewById(R.id.dialog_ok)).setText(okText);
			}
			if (okListener != null) {
				((Button)layout.findViewById(R.id.dialog_ok)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								// Called with this dialog and BUTTON_NEGATIVE as which, the same
								// value the cancel button passes.
								okListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
				});
			}
			if (cancelText != null) {
				((Button)layout.findViewById(R.id.dialog_cancel)).setText(cancelText);
			}
			if (cancelListener != null) {
				((Button)layout.findViewById(R.id.dialog_cancel)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
				});
			}
			// Sets the layout as content again, keeping the params it received from the first
			// call.
			dialog.setContentView(layout, layout.getLayoutParams());
			return dialog;
		}

		public Builder setCancelButton(String cancelText,
				OnClickListener listener) {
			this.cancelText = cancelText;
			this.cancelListener = listener;
			return this;
		}
	}
}
