package com.rentario.worker.view;

import android.app.Dialog;

/**
 * The constructor is protected, so only subclasses or this package can create one.
 */
public class DialogSimple extends Dialog {

	protected DialogSimple() {
		super(null);
	}
}
