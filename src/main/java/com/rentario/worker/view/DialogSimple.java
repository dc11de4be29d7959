/*
 * A plain platform dialog that only subclasses and this package can construct.
 */
package com.rentario.worker.view;

import android.app.Dialog;
import android.content.Context;

public class DialogSimple extends Dialog {

	protected DialogSimple(Context context) {
		super(context);
	}
}
