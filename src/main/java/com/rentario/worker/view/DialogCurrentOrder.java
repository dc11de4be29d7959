/*
 * Builds a themed dialog that shows an order's id, phone and text, with an OK button, a call
 * button and a close image button. Callers chain Builder setters in any order and then call
 * create. create inflates the layout, fills only the fields that were set, and wires the
 * listeners. Each listener receives the dialog itself, so it can dismiss it.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.rentario.worker.R;

public class DialogCurrentOrder extends Dialog {

	public DialogCurrentOrder(Context context, int theme) {
		super(context, theme);
	}
	
	public static class Builder {
		private Context context;
		private String phone;
		private String orderId;
		private String content;
		private String okText;
		private OnClickListener okListener;
		private String callText;
		private OnClickListener callListener;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setOrderId(String orderId) {
			this.orderId = orderId;
			return this;
		}
		
		public Builder setOkButton(String okText,
				OnClickListener listener) {
			this.okText = okText;
			this.okListener = listener;
			return this;
		}
		
		@TargetApi(11)
		public DialogCurrentOrder create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final DialogCurrentOrder dialog = new DialogCurrentOrder(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_current_order, null);
			// First sets the content at full width with wrapped height.
			dialog.setContentView(layout, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
			// Each value is applied only if its setter ran with a non-null argument. Otherwise the
			// text defined in the layout stays.
			if (orderId != null) {
				((TextView)layout.findViewById(R.id.dialog_order_id)).setText(orderId);
			}
			if (phone != null) {
				((TextView)layout.findViewById(R.id.dialog_order_phone)).setText(phone);
			}
			if (content != null) {
				((TextView)layout.findViewById(R.id.dialog_content)).setText(content);
			}
			if (okText != null) {
				((Button)layout.findViewById(R.id.dialog_ok)).setText(okText);
			}
			if (callText != null) {
				((Button)layout.findViewById(R.id.dialog_call)).setText(callText);
			}
			if (okListener != null) {
				((Button)layout.findViewById(R.id.dialog_ok)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								// The listener gets this dialog, with
								// DialogInterface.BUTTON_NEGATIVE as which.
								okListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
				});
			}
			if (callListener != null) {
				((Button)layout.findViewById(R.id.dialog_call)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								callListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
				});
			}
			((ImageButton)layout.findViewById(R.id.imageButton2)).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// The close image button dismisses the dialog whether or not any
							// listener was set.
							dialog.dismiss();
						}
			});
			// Sets the same layout as content again, reusing the layout params it now carries.
			dialog.setContentView(layout, layout.getLayoutParams());
			return dialog;
		}

		public Builder setPhone(String phone) {
			this.phone = phone;
			return this;
		}

		/**
		 * The text and the listener are stored separately. A null for either leaves that part of
		 * the call button as the layout defines it.
		 */
		public Builder setCallButton(String callText,
				OnClickListener listener) {
			this.callText = callText;
			this.callListener = listener;
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}
	}
}
