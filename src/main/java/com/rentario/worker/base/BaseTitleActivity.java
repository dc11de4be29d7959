/*
 * Adds a custom title bar to BaseActivity. onCreate requests the feature, and the subclass then
 * sets its content and calls initTitleBar or initTitleBarFull. These install title_bar and wire
 * both buttons to onClick, which forwards taps to the empty left and right hooks that subclasses
 * override.
 */
package com.rentario.worker.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rentario.worker.R;

/**
 * 带标题栏的Activity基类，可设置左右按钮及其事件
 */
public class BaseTitleActivity extends BaseActivity implements View.OnClickListener {

	// 左右两侧按钮
	protected Button leftButton;
	protected Button rightButton;

	// 标题栏文本显示
	protected TextView titleView;

	// 左侧按钮点击事件
	protected void onLeftButtonClick() {

	}

	// 初始化标题栏
	protected void initTitleBar(int leftDrawable, int strId, int rightDrawable) {
		// Passes an empty title, so only the string resource id sets the text.
		initTitleBarFull(leftDrawable, 0, strId, "", rightDrawable, 0);
	}

	// 初始化标题栏（包括所有属性）
	protected void initTitleBarFull(int leftDrawable, int leftTextId,
			int titleId, String title, int rightDrawable, int rightTextId) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);

		leftButton = (Button) findViewById(R.id.navigation_btn_left);
		leftButton.setOnClickListener(this);

		// An id of zero or less leaves that part of the bar as the layout defines it.
		if (leftDrawable > 0) {
			leftButton.setBackgroundResource(leftDrawable);
		}
		if (leftTextId > 0) {
			leftButton.setText(leftTextId);
		}

		titleView = (TextView) findViewById(R.id.navigation_title);
		if (titleId > 0) {
			titleView.setText(titleId);
	
		}
		// A non-empty title string replaces any text set from titleId; title must not be null.
		if (title.length() > 0) {
			titleView.setText(title);
		}
		
		rightButton = (Button) findViewById(R.id.navigation_btn_right);
		rightButton.setOnClickListener(this);

		if (rightDrawable > 0) {
			rightButton.setBackgroundResource(rightDrawable);
		}
		if (rightTextId > 0) {
			rightButton.setText(rightTextId);
		}
	}

	// 右侧按钮点击事件
	protected void onRightButtonClick() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_btn_left:
			onLeftButtonClick();
			break;
		case R.id.navigation_btn_right:
			onRightButtonClick();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the subclass calls setContentView, or the window rejects the
		// request, which is why it runs right after super.onCreate.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}
}
