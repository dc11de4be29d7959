/*
 * Shows the orders in the application's shared doing-orders list as a selectable list with a
 * detail panel for the chosen one, from which the worker can call the customer, play the order's
 * recording, browse its photos, and accept or refuse it through ApiRequests. onCreateView binds
 * the views and then showFirstOrder fills the panel, while onItemClick and refreshOrders both end
 * in showOrder, which records currentOrder and gives the photo pager a fresh adapter. The
 * adapter's selected position and currentOrder must point at the same order, because playSound,
 * acceptOrder and refuseOrder look the order up by selected position while photo clicks use
 * currentOrder. A receiver registered in onResume and removed in onPause reloads the list whenever
 * the order-check broadcast arrives.
 */
package com.rentario.worker.fragment;

import android.app.ActivityManager;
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

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.rentario.worker.R;
import com.rentario.worker.activity.ImagePagerActivity;
import com.rentario.worker.activity.MainActivity;
import com.rentario.worker.adapter.OrderItemAdapter;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.image.FadeInDisplayListener;
import com.rentario.worker.model.Order;
import com.rentario.worker.order.OrderEnums;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.util.SoundPlayer;
import com.rentario.worker.util.ToastUtil;
import com.rentario.worker.util.WorkerLogger;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指定派单fragment
 */
public class AppointFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 日志
     */
    public WorkerLogger logger = WorkerLogger.getInstance();

    // view绑定
    private ListView orderListView;
    private RelativeLayout detailLayout;
    private TextView phoneView;
    private TextView addressView;
    private TextView distanceView;
    private TextView problemView;
    private RelativeLayout problemViewPagerLayout;
    private ViewPager problemViewPager;
    private OrderDetailProblemViewPagerAdapter pagerAdapter;
    private Button soundButton;
    private Button acceptButton;
    private Button refuseButton;

    /**
     * Its selected position is the index into getDoingOrders that playSound, acceptOrder and
     * refuseOrder act on.
     */
    private OrderItemAdapter orderListAdapter = null;
    // 音频播放器
    private SoundPlayer soundPlayer;
    // 订单检查广播接受器声明
    private BroadcastReceiver receiver;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreateView before bindViews runs, and read by the pager adapter for every photo
     * it loads.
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
        distanceView = (TextView) view.findViewById(R.id.order_detail_addressjuli_context);
        problemView = (TextView) view.findViewById(R.id.order_detail_problem_context);
        problemViewPager = (ViewPager) view.findViewById(R.id.order_detail_problem_view_pager);
        problemViewPagerLayout = (RelativeLayout) view.findViewById(R.id.order_detail_problem_view_pager_layout);
        soundButton = (Button) view.findViewById(R.id.order_detail_problem_sound);
        soundButton.setOnClickListener(this);
        acceptButton = (Button) view.findViewById(R.id.order_detail_accept);
        acceptButton.setOnClickListener(this);
        refuseButton = (Button) view.findViewById(R.id.order_detail_refuse);
        refuseButton.setOnClickListener(this);

        soundPlayer = new SoundPlayer();

        // The list is backed by getDoingOrders, so indexes from item clicks and the selected
        // position are indexes into that list.
        orderListAdapter = new OrderItemAdapter(getActivity(), WorkerApplication.getInstance().getDoingOrders());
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
        LatLng myLocation = PreferenceStore.getLocation(getActivity());
        // The worker's position comes from the stored location in PreferenceStore, and the
        // straight-line distance comes back in metres.
        float distance = AMapUtils.calculateLineDistance(new LatLng(myLocation.latitude, myLocation.longitude), new LatLng(order.getLatitude(), order.getLongitude()));
        // The distance is converted to kilometres. For example, 2350 m becomes 2.35 and is shown
        // with two decimals. 800 m becomes 0.8, and exactly 1000 m becomes 1.0, which is not
        // greater than 1, so both of these take the within-1-km text.
        distance = distance / 1000;
        if (distance > 1) {
            distanceView.setText("距离此单约： " + String.format("%.2f", distance) + "公里");
        } else {
            distanceView.setText("距离此单约： 1公里内");
        }
        problemView.setText(order.getDescription());
        // getSound must not return null. An empty string makes the button not clickable, so
        // playSound is not reached for an order with no recording.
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
            // The limit equals the photo count, so every page is kept alive and instantiateItem
            // runs once per photo while the adapter is in use.
            problemViewPager.setOffscreenPageLimit(order.getPhotos().size());
            problemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
            ProblemImagesOnPageChangeListener viewPagerPageChangeListener = new ProblemImagesOnPageChangeListener();
            problemViewPager.setOnPageChangeListener(viewPagerPageChangeListener);

            // Touches anywhere on the enclosing layout are passed to the pager, so a swipe that
            // starts beside it still turns the page.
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
        // When the list is empty, the panel is hidden and showOrder is skipped, which leaves
        // currentOrder unchanged.
        if (WorkerApplication.getInstance().getDoingOrders().size() > 0) {
            detailLayout.setVisibility(View.VISIBLE);
            showOrder(WorkerApplication.getInstance().getDoingOrders().get(0));
        } else {
            detailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 播放录音
     */
    private void playSound() {
        // The order is found by the adapter's selected position, not by currentOrder.
        Order order = WorkerApplication.getInstance().getDoingOrders().get(orderListAdapter.getSelectedPosition());
        soundPlayer.play(order.getSound());
    }

    /**
     * 接受订单
     */
    private void acceptOrder() {
        // The order is captured here, so the reply acts on the order that was selected when the
        // request was sent, even if the selection changes before the reply arrives.
        final Order order = WorkerApplication.getInstance().getDoingOrders().get(orderListAdapter.getSelectedPosition());
        ApiRequests.updateOrderStatus(getActivity(), order.getNo(), null, OrderEnums.OrderAction.ACCEPT, new JsonResponseHandler() {
            @Override
            public void handleJson(String body, JSONObject json) {
                try {
                    // The "success" field is compared as the string "true". If the key is missing,
                    // a JSONException is thrown and only printed, and the lists stay as they were.
                    if (json.getString("success").equals("true")) {
                        // The accepted order is stored as current before the new, doing and
                        // finished lists are all emptied.
                        WorkerApplication.getInstance().setCurrentOrder(order);
                        // 清空各订单列表
                        WorkerApplication.getInstance().getNewOrders().clear();
                        WorkerApplication.getInstance().getDoingOrders().clear();
                        WorkerApplication.getInstance().getFinishedOrders().clear();
                        ToastUtil.show(getActivity(), "指定派单接单成功");
                        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

                        // getRunningTasks(1) returns at most the top task. MainActivity is started
                        // whenever exactly one entry comes back, without checking which activity
                        // that task holds, and then the host activity is finished.
                        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
                        // 判断MainAcitivity是否运行，若没有运行，则重新启动
                        if (runningTaskInfos != null && runningTaskInfos.size() == 1) {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                        }
                        // 关闭当前页面
                        getActivity().finish();
                    } else {
                        // When the server reports failure, the order is still dropped locally and
                        // the list is reloaded, so it leaves the list either way.
                        WorkerApplication.getInstance().getDoingOrders().remove(order);
                        refreshOrders();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 拒绝订单
     */
    private void refuseOrder() {
        final Order order = WorkerApplication.getInstance().getDoingOrders().get(orderListAdapter.getSelectedPosition());
        ApiRequests.updateOrderStatus(getActivity(), order.getNo(), null, OrderEnums.OrderAction.REFUSE, new JsonResponseHandler() {
            @Override
            public void handleJson(String body, JSONObject json) {
                try {
                    if (json.getString("success").equals("true")) {
                        // 刷新列表
                        WorkerApplication.getInstance().getDoingOrders().remove(order);
                        ToastUtil.show(getActivity(), "拒绝接单提交成功");
                        refreshOrders();
                    } else {
                        WorkerApplication.getInstance().getDoingOrders().remove(order);
                        refreshOrders();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 刷新订单
     */
    public void refreshOrders() {
        // Whenever the list is not empty, the selection is reset to index 0 and the first order is
        // shown, so any earlier selection is lost. Invalidating afterwards redraws the rows with
        // the new highlight.
        orderListAdapter.setItems(WorkerApplication.getInstance().getDoingOrders());
        if (WorkerApplication.getInstance().getDoingOrders().size() > 0) {
            detailLayout.setVisibility(View.VISIBLE);
            orderListAdapter.setSelectedPosition(0);
            showOrder(WorkerApplication.getInstance().getDoingOrders().get(0));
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
                // ACTION_CALL dials the number straight away instead of opening the dialer, which
                // needs the CALL_PHONE permission.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                getActivity().startActivity(phoneIntent);
                break;
            case R.id.order_detail_problem_sound:
                playSound();
                break;
            case R.id.order_detail_accept:
                acceptOrder();
                break;
            case R.id.order_detail_refuse:
                refuseOrder();
                break;
            default:
                Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                // The cast only works if getPhotos returns an ArrayList. Any other List type
                // throws ClassCastException.
                intent.putStringArrayListExtra("IMAGES", (ArrayList<String>) currentOrder.getPhotos());
                // The tapped view's id is its page index, so the image pager opens at the photo
                // that was tapped.
                intent.putExtra("POSITION", view.getId());

                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Loading and failed images show the same placeholder. Images are cached in memory and on
        // disk, scaled exactly, decoded as RGB_565 and faded in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.order_detail_problem_img)
                .showImageOnFail(R.drawable.order_detail_problem_img)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_appoint, container, false);
        bindViews(rootView);
        // This must come after bindViews, because it uses detailLayout and the detail views.
        showFirstOrder();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The selection is set before showOrder, so the sound, accept and refuse actions index the
        // same order that is displayed.
        orderListAdapter.setSelectedPosition(i);
        orderListAdapter.notifyDataSetInvalidated();
        showOrder(WorkerApplication.getInstance().getDoingOrders().get(i));

    }

    @Override
    public void onPause() {
        super.onPause();
        // This undoes the registration made in onResume. A new receiver is created on each resume.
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
        // Only this action triggers a reload of the list and the detail panel.
        IntentFilter filter = new IntentFilter("BROADCAST_ACTION_ORDER_CHECK");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Panel visibility is matched to the list size again, since the list may have changed
        // while the fragment was stopped. The displayed order is not refreshed here.
        if (WorkerApplication.getInstance().getDoingOrders().size() > 0) {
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
        /**
         * A single listener serves every page of this adapter.
         */
        private ImageLoadingListener loadingListener = new FadeInDisplayListener();

        public OrderDetailProblemViewPagerAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The container the pager passes in is the pager itself, so the page is removed from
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
            // The photo loads asynchronously with displayOptions. The listener adds its own fade
            // only the first time a URI is shown.
            imageLoader.displayImage(imageUrls.get(position), imageView, displayOptions, loadingListener);
            imageView.setOnClickListener(AppointFragment.this);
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
                // The enclosing layout is redrawn on every scroll step, so it follows the pager's
                // movement.
                problemViewPagerLayout.invalidate();
            }
        }

        @Override
        public void onPageSelected(int arg0) {
        }

    }


}
