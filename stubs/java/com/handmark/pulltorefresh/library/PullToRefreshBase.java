// Stand-in, not the vendor library: a small replacement for running and testing this app here.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 替身（stand-in）：Android-PullToRefresh 的 PullToRefreshBase 的简单替代，仅用于在本地运行和
 * 测试本应用。竖直的LinearLayout，上面是可刷新的view，下面是加载标签。只有“拉过末尾加载更多”：
 * 子类在用户把内容拉到末尾时调用 {@link #pullFromEnd()}，模式为 {@link Mode#PULL_FROM_END} 时
 * 显示加载中标签并回调一次监听器的 onPullUpToRefresh()，直到 onRefreshComplete() 结束加载。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 刷新模式
	 */
	public enum Mode {
		/** 拉过末尾时加载 */
		PULL_FROM_END
	}

	/**
	 * 刷新监听
	 */
	public interface OnRefreshListener2<V extends View> {

		/** 从顶部下拉 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 从末尾上拉 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * 末尾加载标签的文字
	 */
	public class Labels {

		private CharSequence pullLabel;
		private CharSequence refreshingLabel;
		private CharSequence releaseLabel;

		/**
		 * Only the refreshing label is ever shown, as the footer text; the pull and release labels
		 * are stored but never displayed, while the library shows them as the user drags.
		 */
		public void setPullLabel(CharSequence pullLabel) {
			this.pullLabel = pullLabel;
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			this.refreshingLabel = refreshingLabel;
			footer.setText(refreshingLabel);
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			this.releaseLabel = releaseLabel;
		}
	}

	private final T refreshableView;
	private final TextView footer;
	private final Labels endLabels = new Labels();
	private Mode mode;
	private OnRefreshListener2<T> onRefreshListener;
	private boolean refreshing;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		this.refreshableView = refreshableView;
		addView(refreshableView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		footer.setPadding(padding, padding, padding, padding);
		footer.setVisibility(View.GONE);
		addView(footer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener = listener;
	}

	/**
	 * 加载标签。这里只有末尾的标签，两个参数都返回它。
	 *
	 * @param includeStart 顶部
	 * @param includeEnd   末尾
	 */
	public Labels getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return endLabels;
	}

	/**
	 * 加载完成，隐藏加载标签
	 */
	public void onRefreshComplete() {
		refreshing = false;
		footer.setVisibility(View.GONE);
	}

	/**
	 * 用户把内容拉到了末尾
	 */
	protected void pullFromEnd() {
		// Loading starts as soon as the end is reached, without the library's pull-and-release
		// gesture, and onPullDownToRefresh is never called because there is no start mode.
		if (mode == Mode.PULL_FROM_END && onRefreshListener != null && !refreshing) {
			refreshing = true;
			footer.setVisibility(View.VISIBLE);
			onRefreshListener.onPullUpToRefresh(this);
		}
	}
}
