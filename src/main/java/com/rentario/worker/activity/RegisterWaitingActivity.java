/*
 * Screen shown while a registration waits, whose only way out is login. Both the title bar's left
 * button and the hardware back key open LoginActivity with CLEAR_TOP and SINGLE_TOP, then finish
 * this screen.
 */
package com.rentario.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.rentario.worker.R;
import com.rentario.worker.base.BaseTitleActivity;

public class RegisterWaitingActivity extends BaseTitleActivity implements View.OnClickListener{
	@Override
	protected void onLeftButtonClick() {
		super.onLeftButtonClick();
		goToLogin();
	}

	private void goToLogin() {
		Intent intent = new Intent(RegisterWaitingActivity.this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_waiting);
		initTitleBar(R.drawable.btn_back, R.string.navigation_title_register, 0);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToLogin();
		}
		// False is returned for every key, and super.onKeyDown is never called.
		return false;
	}
}
