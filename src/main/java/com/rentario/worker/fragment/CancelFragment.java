/*
 * Shows the orders in the application's finished-orders list as a selectable list with a detail
 * panel for the chosen one, from which the worker can call the customer and browse the order's
 * photos. onCreateView binds the views and fills the panel with the first order, while onItemClick
 * and refreshOrders both end in showOrder, which records currentOrder and gives the photo pager a
 * fresh adapter. The recording button is hidden and the accept handler does nothing, so no request
 * is sent to the server from here. A receiver registered in onResume and removed in onPause
 * reloads the list on the order-check broadcast.
 */
package com.rentario.worker.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.activity.ImagePagerActivity;
import com.rentario.worker.adapter.OrderItemAdapter;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.image.FadeInDisplayListener;
import com.rentario.worker.model.Order;
import com.rentario.worker.util.SoundPlayer;
import com.rentario.worker.util.WorkerLogger;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 已取消fragment
 */
public class CancelFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 日志
     */
    public WorkerLogger logger = WorkerLogger.getInstance();

    // view绑定
    private ListView orderListView;
    private RelativeLayout detailLayout;
    private TextView phoneView;
    private TextView addressView;
    private TextView problemView;
    private RelativeLayout problemViewPagerLayout;
    private ViewPager problemViewPager;
    private OrderDetailProblemViewPagerAdapter pagerAdapter;
    private Button soundButton;
    private Button acceptButton;

    /**
     * Its selected position is the index into getFinishedOrders that playSound uses.
     */
    private OrderItemAdapter orderListAdapter = null;
    // 音频播放器
    private SoundPlayer soundPlayer;
    // 订单检查广播接受器声明
    private BroadcastReceiver receiver;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreateView before bindViews runs, and used for every photo the pager loads.
     */
    DisplayImageOptions displayOptions;

    /**
     * 当前选中的订单
     */
    private Order currentOrder;

    /**
     * 初始化组件
     *
     * @param view 根view
     */
    private void bindViews(View view) {
        orderListView = (ListView) view.findViewById(R.id.order_list_view);
        detailLayout = (RelativeLayout) view.findViewById(R.id.order_detail_layout);
        phoneView = (TextView) view.findViewById(R.id.order_detail_phone);
        // A tap on the number is handled in onClick, which dials the text currently shown.
        phoneView.setOnClickListener(this);
        addressView = (TextView) view.findViewById(R.id.order_detail_address_context);
        problemView = (TextView) view.findViewById(R.id.order_detail_problem_context);
        problemViewPager = (ViewPager) view.findViewById(R.id.order_detail_problem_view_pager);
        problemViewPagerLayout = (RelativeLayout) view.findViewById(R.id.order_detail_problem_view_pager_layout);
        soundButton = (Button) view.findViewById(R.id.order_detail_problem_sound);
        soundButton.setOnClickListener(this);
        // The recording button is hidden here, so playSound is not reached from the layout.
        soundButton.setVisibility(View.GONE);
        acceptButton = (Button) view.findViewById(R.id.order_detail_accept);
        // The accept button is wired to a handler with an empty body.
        acceptButton.setOnClickListener(this);

        soundPlayer = new SoundPlayer();

        // The list is backed by getFinishedOrders, so item indexes and the selected position refer
        // to that list.
        orderListAdapter = new OrderItemAdapter(getActivity(), WorkerApplication.getInstance().getFinishedOrders());
        orderListView.setAdapter(orderListAdapter);
        orderListView.setOnItemClickListener(this);
    }

    /**
     * 显示订单详细
     *
     * @param order 订单实体
     */
    private void showOrder(Order order) {
        // Kept so that a tap on a photo opens the photos of the order now on screen.
        currentOrder = order;
        phoneView.setText(order.getPhoneNo());
        addressView.setText(order.getAddress());
        problemView.setText(order.getDescription());
        // getSound must not return null. An empty string makes the hidden button not clickable.
        if (order.getSound().length() > 0) {
            soundButton.setClickable(true);
        } else {
            soundButton.setClickable(false);
        }
        // Only the first call sets the margin, the page listener and the touch forwarding, because
        // these stay on the pager. Later calls only swap in an adapter for the new order's photos.
        if (pagerAdapter == null) {
            pagerAdapter = new OrderDetailProblemViewPagerAdapter(order.getPhotos());
            problemViewPager.setAdapter(pagerAdapter);
            // The limit equals the photo count, so every page stays alive and instantiateItem runs
            // once per photo.
            problemViewPager.setOffscreenPageLimit(order.getPhotos().size());
            problemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
            ProblemImagesOnPageChangeListener viewPagerPageChangeListener = new ProblemImagesOnPageChangeListener();
            problemViewPager.setOnPageChangeListener(viewPagerPageChangeListener);

            // Touches anywhere on the enclosing layout go to the pager, so a swipe that starts
            // beside it still turns the page.
            problemViewPagerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return problemViewPager.dispatchTouchEvent(event);
                }
            });
        } else {
            pagerAdapter = new OrderDetailProblemViewPagerAdapter(order.getPhotos());
            problemViewPager.setAdapter(pagerAdapter);
            problemViewPager.setOffscreenPageLimit(order.getPhotos().size());
        }
    }

    /**
     * 显示列表中的第一个订单
     */
    private void showFirstOrder() {
        // When the list is empty, the panel is hidden and currentOrder keeps its earlier value.
        if (WorkerApplication.getInstance().getFinishedOrders().size() > 0) {
            detailLayout.setVisibility(View.VISIBLE);
            showOrder(WorkerApplication.getInstance().getFinishedOrders().get(0));
        } else {
            detailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 播放录音
     */
    private void playSound() {
        // The order is found by the adapter's selected position, not by currentOrder.
        Order order = WorkerApplication.getInstance().getFinishedOrders().get(orderListAdapter.getSelectedPosition());
        soundPlayer.play(order.getSound());
    }

    /**
     * 接单按钮点击，此处不做任何处理
     */
    private void acceptOrder() {
    }

    /**
     * 刷新订单
     */
    public void refreshOrders() {
        orderListAdapter.setItems(WorkerApplication.getInstance().getFinishedOrders());
        // Whenever the list is not empty, the selection goes back to index 0 and the first order
        // is shown. Invalidating afterwards redraws the row highlight.
        if (WorkerApplication.getInstance().getFinishedOrders().size() > 0) {
            detailLayout.setVisibility(View.VISIBLE);
            orderListAdapter.setSelectedPosition(0);
            showOrder(WorkerApplication.getInstance().getFinishedOrders().get(0));
        } else {
            detailLayout.setVisibility(View.GONE);
        }
        orderListAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View view) {
        // Photo ImageViews take their page position as their id, so they fall through to the
        // default branch.
        switch (view.getId()) {
            case R.id.order_detail_phone:
                TextView phoneNumberView = (TextView) view;
                String phoneNumber = phoneNumberView.getText().toString();
                logger.info("telephone:" + phoneNumber);
                // ACTION_CALL dials straight away, which needs the CALL_PHONE permission.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                getActivity().startActivity(phoneIntent);
                break;
            case R.id.order_detail_problem_sound:
                playSound();
                break;
            case R.id.order_detail_accept:
                acceptOrder();
                break;
            default:
                Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                // The cast only works if getPhotos returns an ArrayList, and POSITION is the
                // tapped page's index.
                intent.putStringArrayListExtra("IMAGES", (ArrayList<String>) currentOrder.getPhotos());
                intent.putExtra("POSITION", view.getId());
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Loading and failed images share one placeholder. Images are cached in memory and on
        // disk, decoded as RGB_565 and faded in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.order_detail_problem_img)
                .showImageOnFail(R.drawable.order_detail_problem_img)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cancel, container, false);
        bindViews(rootView);
        // This must come after bindViews, because it uses the bound detail views.
        showFirstOrder();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The selection is set before showOrder, so playSound indexes the same order that is
        // displayed.
        orderListAdapter.setSelectedPosition(i);
        orderListAdapter.notifyDataSetInvalidated();
        showOrder(WorkerApplication.getInstance().getFinishedOrders().get(i));

    }

    @Override
    public void onPause() {
        super.onPause();
        // This removes the receiver registered in onResume. A new one is created on each resume.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logger.info("收到刷新订单列表广播消息！");
                refreshOrders();

            }
        };
        // The list and detail panel reload only on this action.
        IntentFilter filter = new IntentFilter("BROADCAST_ACTION_ORDER_CHECK");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Panel visibility is matched to the finished-orders count, which may have changed while
        // the fragment was stopped.
        if (WorkerApplication.getInstance().getFinishedOrders().size() > 0) {
            detailLayout.setVisibility(View.VISIBLE);
        } else {
            detailLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 问题图集适配器
     */
    class OrderDetailProblemViewPagerAdapter extends PagerAdapter {

        private List<String> imageUrls;
        private ImageLoadingListener loadingListener = new FadeInDisplayListener();

        public OrderDetailProblemViewPagerAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The container passed in is the pager itself, so the page is removed from
            // problemViewPager directly.
            problemViewPager.removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getActivity());
            // The photo loads asynchronously. The shared listener adds a fade only on a URI's
            // first display.
            imageLoader.displayImage(imageUrls.get(position), imageView, displayOptions, loadingListener);
            imageView.setOnClickListener(CancelFragment.this);
            // The id records the page index, which onClick's default branch sends as POSITION.
            imageView.setId(position);
            problemViewPager.addView(imageView, position);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its ImageView, so identity is enough to match them.
            return view == object;
        }

    }

    /**
     * 图集滚动事件监听
     */
    public class ProblemImagesOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (problemViewPagerLayout != null) {
                // The enclosing layout is redrawn on every scroll step, so it follows the pager.
                problemViewPagerLayout.invalidate();
            }
        }

        @Override
        public void onPageSelected(int arg0) {
        }

    }


}
