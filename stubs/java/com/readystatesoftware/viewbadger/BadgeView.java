// Stand-in, not the vendor library: a small replacement for running and testing this app here.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 替身（stand-in）：ViewBadger 的 BadgeView 的简单替代，仅用于在本地运行和测试本应用。
 * 红底白字的小标签，show() 显示在目标view的右上角，hide() 隐藏。第一次显示时，目标view在原位置
 * 被一个FrameLayout包住（沿用目标的布局参数），标签加在这个FrameLayout里。
 */
public class BadgeView extends TextView {

	private final View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int padding = dip(5);
		setPadding(padding, 0, padding, 0);
		setMinWidth(dip(18));
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(dip(9));
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
	}

	/**
	 * 显示标签
	 */
	public void show() {
		// The target is wrapped only on the first show, because after that the badge has the
		// FrameLayout as its parent; the library wraps the target when the badge is constructed.
		if (getParent() == null) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			parent.addView(container, index, params);
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏标签
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
