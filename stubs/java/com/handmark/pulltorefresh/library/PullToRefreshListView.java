// Stand-in, not the vendor library: a small replacement for running and testing this app here.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 替身（stand-in）：Android-PullToRefresh 的 PullToRefreshListView 的简单替代，仅用于在本地运行
 * 和测试本应用。包含一个ListView；用户滚动（拖动或滑动）时最后一项已完整显示，就算拉过末尾，
 * 每次滚动最多触发一次。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		// Layout attributes reach only the LinearLayout, so the library's ptrMode and other
		// attributes are not read. The mode stays null until setMode is called, and nothing loads
		// before then.
		super(context, attrs, new ListView(context));
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

			private int scrollState = SCROLL_STATE_IDLE;
			// 本次滚动还未触发
			private boolean armed;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (this.scrollState == SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_IDLE) {
					armed = true;
				}
				this.scrollState = scrollState;
				check(view);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				check(view);
			}

			private void check(AbsListView view) {
				if (armed && scrollState != SCROLL_STATE_IDLE && reachedEnd(view)) {
					armed = false;
					pullFromEnd();
				}
			}
		});
	}

	/**
	 * 最后一项可见且底边没有超出列表
	 */
	private static boolean reachedEnd(AbsListView view) {
		if (view.getLastVisiblePosition() != view.getCount() - 1) {
			return false;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		return last == null || last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}
