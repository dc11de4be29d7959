/*
 * Shows a spinner image, full width and centered, that rotates without stopping while the dialog
 * is visible. Touches outside the dialog are ignored, and the back key only hides it.
 */
package com.rentario.worker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentario.worker.R;

/**
 * Dialog that's showing simple loading spinner.
 */
public class HkDialogLoading extends Dialog {

	ImageView spinner;
	Animation rotateAnimation;
	Context context;

	public HkDialogLoading(Context context) {
		super(context, R.style.HKDialogLoading);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, which happens in
		// addContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(0xFFFFFFFF);
		super.onCreate(savedInstanceState);
		// setup Layout, Animation
		rotateAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotate_repeat);
		// A linear interpolator keeps the rotation at a constant speed across repeats.
		rotateAnimation.setInterpolator(new LinearInterpolator());
		spinner = new ImageView(context);
		spinner.setImageResource(R.drawable.spinner_0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(spinner, params);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back hides the dialog rather than dismissing it, and it reports the key as handled.
		// Every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hide();
			handled = true;
		}
		return handled;
	}

	@Override
	public void show() {
		super.show();
		// On the first show, super.show runs onCreate, so spinner and rotateAnimation already
		// exist when the animation starts.
		spinner.startAnimation(rotateAnimation);
	}

}
