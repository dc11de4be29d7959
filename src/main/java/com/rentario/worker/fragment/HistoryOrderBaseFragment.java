/*
 * Base for history-order lists that load more items when the worker pulls up at the end of the
 * list, with subclasses supplying loadOrders. onCreateView creates an empty orders list before
 * bindViews, because the adapter is built over it. A pull-up records the current size as
 * loadedCount and runs LoadMoreTask, whose onPostExecute calls loadOrders on the main thread and
 * then ends the refresh indicator.
 */
package com.rentario.worker.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentario.worker.R;
import com.rentario.worker.adapter.HistoryOrderAdapter;
import com.rentario.worker.model.Order;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment，历史订单基类。
 */
public abstract class HistoryOrderBaseFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {

    // view绑定
    protected PullToRefreshListView listView;

    /**
     * 订单列表
     */
    protected List<Order> orders;

    /**
     * 已加载项数
     */
    protected int loadedCount;

    // adapter
    protected HistoryOrderAdapter adapter = null;

    /**
     * 初始化组件
     *
     * @param view 根view
     */
    private void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.history_order_list_view);
        // 设置模式及刷新标签
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The proxy arguments select the end loading layout only, so these labels apply to the
        // footer.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        listView.setOnRefreshListener(this);
        // 设置列表
        adapter = new HistoryOrderAdapter(getActivity(), orders);
        listView.getRefreshableView().setAdapter(adapter);
    }

    /**
     * 刷新列表
     */
    protected void refreshList() {
        // Subclasses call this after changing orders, so the adapter is handed the list and
        // redraws.
        adapter.setItems(orders);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载更多订单
     *
     * @param loadedCount 已加载项数
     */
    protected abstract void loadOrders(int loadedCount);

    /**
     * 下拉刷新，此处不做任何实现
     */
    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase refreshView) {
        // nothing
    }

    /**
     * 上拉加载更多监听，异步加载更多订单
     */
    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase refreshView) {
        // The current size is the offset passed to loadOrders. For example, with 20 orders loaded,
        // the next load starts at 20.
        loadedCount = orders.size();
        new LoadMoreTask().execute(new Void[0]);

    }

    /**
     * 加载更多异步线程
     */
    protected class LoadMoreTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // No work happens in the background. The task only moves loadOrders to onPostExecute
            // on the main thread.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // loadOrders runs on the main thread, and the refresh indicator is stopped right after
            // it returns.
            loadOrders(loadedCount);
            // 通知列表更新完毕
            listView.onRefreshComplete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 加载视图
        View rootView = inflater.inflate(R.layout.fragment_history_order_base, container, false);
        // 初始化订单列表
        orders = new ArrayList<>();
        // Counting starts at zero, and each pull-up replaces this with the list size.
        loadedCount = 0;
        // This must follow creation of orders, because bindViews builds the adapter over that
        // list.
        bindViews(rootView);
        return rootView;
    }
}
