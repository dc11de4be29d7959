/*
 * Does the same bookkeeping as BaseActivity for FragmentActivity screens: it registers with the
 * application's activity stack on create, unregisters on destroy and forces portrait.
 */
package com.rentario.worker.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.util.WorkerLogger;

/**
 * 不带标题栏的Activity基类
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Separate from BaseActivity.started; it reflects only the fragment-based screens, whichever
	 * of them last started or stopped.
	 */
	public static boolean started = false;

	public WorkerLogger logUtil = WorkerLogger.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WorkerApplication.getInstance().addActivity(this);
		// 强制竖屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WorkerApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;	
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;	
	}

}
