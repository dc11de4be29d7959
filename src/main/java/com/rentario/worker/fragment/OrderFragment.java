/*
 * Shows the accepted orders held by WorkerApplication in a list beside a detail panel. From there
 * the user can call the customer, play the problem sound, page through problem photos and accept
 * the selected order. List clicks, refreshOrders and showFirstOrder all go through showOrderDetail
 * to fill the panel. Amount events from EventBus post a countdown through the Handler, which keeps
 * the accept button disabled while appointmentOrder is the selected order. A receiver registered
 * in onResume and removed in onPause refreshes the list and panel when the order-check broadcast
 * arrives.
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
import android.os.Handler;
import android.os.Message;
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
import com.rentario.worker.event.Amount;
import com.rentario.worker.image.FadeInDisplayListener;
import com.rentario.worker.model.Order;
import com.rentario.worker.order.OrderEnums;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.DateUtils;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.util.SoundPlayer;
import com.rentario.worker.util.ToastUtil;
import com.rentario.worker.util.WorkerLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public WorkerLogger logger = WorkerLogger.getInstance();
	private OrderItemAdapter orderAdapter = null;
	private ListView orderListView;
	private RelativeLayout detailLayout;
	private TextView phoneText, addressText, appointTimeText, problemText,
			distanceText;
	private RelativeLayout problemPagerLayout;
	private ViewPager problemViewPager;
	private OrderDetailProblemViewPagerAdapter problemAdapter;
	private Button soundButton, acceptButton;

	private BroadcastReceiver receiver;
	private SoundPlayer soundPlayer;

	private Order shownOrder; // 当前显示的订单
	private Order appointmentOrder; // 预约订单
	/**
	 * selectedOrder is what the countdown compares with appointmentOrder. shownOrder is where
	 * image clicks read their photo list from, and showOrderDetail sets it for every order it
	 * displays.
	 */
	private Order selectedOrder;

	private double countdownSeconds;
	DisplayImageOptions displayOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean notifyEnabled = true;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built before showFirstOrder runs below, because the pager adapter created there hands
		// these options to the image loader for every page.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.order_detail_problem_img)
				.showImageOnFail(R.drawable.order_detail_problem_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		View view = inflater.inflate(R.layout.fragment_order, container, false);

		// bindViews must come first, because showFirstOrder writes into the text views and pager
		// that it looks up.
		bindViews(view);

		showFirstOrder();

		return view;
	}

	private void bindViews(View view) {
		orderListView = (ListView) view.findViewById(R.id.order_list_view);

		detailLayout = (RelativeLayout) view
				.findViewById(R.id.order_detail_layout);

		phoneText = (TextView) view.findViewById(R.id.order_detail_phone);
		phoneText.setOnClickListener(this);

		addressText = (TextView) view
				.findViewById(R.id.order_detail_address_context);

		distanceText = (TextView) view
				.findViewById(R.id.order_detail_addressjuli_context);

		appointTimeText = (TextView) view
				.findViewById(R.id.order_detail_appoint_time_context);

		problemText = (TextView) view
				.findViewById(R.id.order_detail_problem_context);

		problemViewPager = (ViewPager) view
				.findViewById(R.id.order_detail_problem_view_pager);
		
		problemPagerLayout = (RelativeLayout) view.findViewById(R.id.order_detail_problem_view_pager_layout);

		soundButton = (Button) view
				.findViewById(R.id.order_detail_problem_sound);
		soundButton.setOnClickListener(this);

		acceptButton = (Button) view.findViewById(R.id.order_detail_accept);
		acceptButton.setOnClickListener(this);

		soundPlayer = new SoundPlayer();

		// List positions index into WorkerApplication's accepted orders, and onItemClick,
		// playProblemSound and acceptOrder all rely on that.
		orderAdapter = new OrderItemAdapter(getActivity(),
				WorkerApplication.getInstance().getAcceptedOrders());
		orderListView.setAdapter(orderAdapter);
		orderListView.setOnItemClickListener(this);
	}

	private void showOrderDetail(Order selectedOrder) {
		// set order detail
		shownOrder = selectedOrder;
		phoneText.setText(selectedOrder.getPhoneNo());
		addressText.setText(selectedOrder.getAddress());
		LatLng latLng = PreferenceStore.getLocation(getActivity());
		// Takes the straight-line distance in metres between the stored location and the order,
		// then converts it to kilometres. For example, 3456 m gives 3.456 and shows as 3.46, while
		// 800 m or exactly 1000 m falls to the within-one-kilometre text.
		float distance = AMapUtils.calculateLineDistance(new LatLng(latLng.latitude, latLng.longitude), 
				new LatLng(selectedOrder.getLatitude(), selectedOrder.getLongitude()));
		distance = distance / 1000f;
		if (distance > 1f)
			distanceText.setText("距离此单约： " + String.format("%.2f", distance) + "公里");
		else
			distanceText.setText("距离此单约： 1公里内");
		appointTimeText.setText(DateUtils.formatDate(selectedOrder
				.getAppointmentTime(), DateUtils.APPOINTMENT_PATTERN));
		problemText.setText(selectedOrder.getDescription());

		// The sound button stays in place either way; only whether it can be clicked follows
		// whether the order has a sound.
		if (selectedOrder.getSound().length() > 0) {
			soundButton.setClickable(true);
		} else {
			soundButton.setClickable(false);
		}

		// The first call also sets the page margin, the page listener and touch forwarding, which
		// then stay in place; later calls only swap in a new adapter for the new order's photos.
		// The offscreen limit equals the photo count, so every page stays instantiated.
		if (problemAdapter == null) {
			problemAdapter = new OrderDetailProblemViewPagerAdapter(
					selectedOrder.getPhotos());
			problemViewPager.setAdapter(problemAdapter);
			problemViewPager.setOffscreenPageLimit(selectedOrder.getPhotos()
					.size());
			problemViewPager.setPageMargin(getResources()
					.getDimensionPixelSize(R.dimen.activity_vertical_margin));
			ProblemImagesOnPageChangeListener onPageChangeListener = new ProblemImagesOnPageChangeListener();
			problemViewPager.setOnPageChangeListener(onPageChangeListener);
			
			
			// Touches on the surrounding layout are handed to the pager, so a swipe anywhere in
			// that layout moves the pages.
			problemPagerLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return problemViewPager.dispatchTouchEvent(event);
				}
			});
		} else {
			problemAdapter = new OrderDetailProblemViewPagerAdapter(
					selectedOrder
					.getPhotos());
			problemViewPager.setAdapter(problemAdapter);
			problemViewPager.setOffscreenPageLimit(selectedOrder.getPhotos()
					.size());
		}

	}

	/**
	 * Makes element 0 the shown, appointment and selected order, or hides the panel when the list
	 * is empty. The adapter's selected position is left as it is.
	 */
	private void showFirstOrder() {
		if (WorkerApplication.getInstance().getAcceptedOrders().size() > 0) {
			detailLayout.setVisibility(View.VISIBLE);
			Order selectedOrder = WorkerApplication.getInstance()
					.getAcceptedOrders().get(0);
			showOrderDetail(selectedOrder);
			appointmentOrder = selectedOrder;
			this.selectedOrder = selectedOrder;
		} else
			detailLayout.setVisibility(View.GONE);
	}

	private void playProblemSound() {
		// Uses the adapter's highlighted row rather than selectedOrder, so the sound comes from
		// the row the user picked.
		Order selectedOrder = WorkerApplication.getInstance()
				.getAcceptedOrders().get(orderAdapter.getSelectedPosition());
		soundPlayer.play(selectedOrder.getSound());
	}

	private void acceptOrder() {
		// The order is captured as final, so the response handler removes exactly this object even
		// if the selection changes in the meantime.
		final Order order = WorkerApplication.getInstance()
				.getAcceptedOrders().get(orderAdapter.getSelectedPosition());
		ApiRequests.updateOrderStatus(
				getActivity(),
				order.getNo(),
				null,
				OrderEnums.OrderAction.ACCEPT,
				new JsonResponseHandler() {

					@Override
					public void handleJson(String rawJsonData, JSONObject json) {
						try {
							String success = json.getString("success");
							// Only the text "true" counts as success. A missing success key throws
							// and ends in the catch, with nothing removed.
							if (success.equals("true")) {
								ToastUtil.show(getActivity(),
										"预约订单接单成功");
								WorkerApplication.getInstance()
								.getAcceptedOrders().remove(order);
								// 有运行中的任务时启动主Activity
								ActivityManager am = (ActivityManager) getActivity()
										.getSystemService(Context.ACTIVITY_SERVICE);
								// getRunningTasks(1) returns at most one task, so MainActivity is
								// started only when a task is reported; the hosting activity
								// finishes in either case.
								List<ActivityManager.RunningTaskInfo> tasks = am
										.getRunningTasks(1);
								if (tasks != null && tasks.size() == 1) {
									Intent intent = new Intent(getActivity(),
											MainActivity.class);
									startActivity(intent);
								}

								getActivity().finish();
							} else {
								// When the request is refused, the order is still dropped, and
								// refreshOrders moves the panel to the next remaining order.
								WorkerApplication.getInstance().getAcceptedOrders().remove(order);
								refreshOrders();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 刷新预约单
	 */
	public void refreshOrders() {
		// Resets the highlight to row 0 and shows that order but leaves appointmentOrder
		// unchanged. A running countdown therefore disables the button again only if the first row
		// is the appointment order.
		orderAdapter.setItems(WorkerApplication.getInstance()
				.getAcceptedOrders());

		if (WorkerApplication.getInstance().getAcceptedOrders().size() > 0) {
			detailLayout.setVisibility(View.VISIBLE);
			orderAdapter.setSelectedPosition(0);
			Order order = WorkerApplication.getInstance().getAcceptedOrders()
					.get(0);
			showOrderDetail(order);
			selectedOrder = order;
		} else
			detailLayout.setVisibility(View.GONE);
		
		orderAdapter.notifyDataSetInvalidated();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.order_detail_phone:
			// The number dialled is the one the phone view currently displays, which is the shown
			// order's phone. ACTION_CALL places the call directly instead of opening the dialer.
			String phoneNo = ((TextView) v).getText().toString();
			logger.info("telephone:" + phoneNo);
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + phoneNo));
			getActivity().startActivity(callIntent);
			break;

		case R.id.order_detail_problem_sound:
			playProblemSound();
			break;
		case R.id.order_detail_accept:
			acceptOrder();
			break;
		default:

			// Any other clicked view is a problem photo. instantiateItem gave each image its page
			// index as its id, and that index is passed as POSITION along with the shown order's
			// photo list.
			Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
			intent.putStringArrayListExtra("IMAGES", (ArrayList<String>) shownOrder
					.getPhotos());
			intent.putExtra("POSITION", v.getId());
			getActivity().startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		orderAdapter.setSelectedPosition(position);
		orderAdapter.notifyDataSetInvalidated();
		// The click position indexes WorkerApplication's accepted-orders list directly.
		Order order = WorkerApplication.getInstance().getAcceptedOrders()
				.get(position);
		showOrderDetail(order);
		selectedOrder = order;
		
		// The countdown disables the button only while the appointment order is shown, so
		// selecting a different order, or any order when none counts down, enables it again.
		if (appointmentOrder == null || appointmentOrder.getNo() != selectedOrder.getNo()) {
			acceptButton.setEnabled(true);
			acceptButton.setText("接单");
		}
	}

	public void onEvent(Amount amount) {
		// A value of 15 makes the first accepted order both the appointment order and the selected
		// order before the countdown is posted; other values keep the current ones.
		if (amount.getValue() == 15) {
			appointmentOrder = WorkerApplication.getInstance().getAcceptedOrders().get(0);
			selectedOrder = WorkerApplication.getInstance().getAcceptedOrders().get(0);
		}

		WorkerApplication.getInstance().setNotifyEnabled(false);
		// notifyEnabled is read back right after notifications are switched off, and the countdown is
		// posted only when it reads false.
		notifyEnabled = WorkerApplication.getInstance().isNotifyEnabled();
		if(!notifyEnabled)
		postCountdown(amount.getValue());
	}

	public void onEvent(Order order) {
		// Only APPOINTMENT orders replace appointmentOrder and selectedOrder. Other orders are
		// ignored, and nothing is redrawn here.
		if ("APPOINTMENT".equals(order.getType())) {
			appointmentOrder = order;
			selectedOrder = order;
		}
	}

	/**
	 * This Handler is bound to the looper of the thread that constructs the fragment, so
	 * postCountdown can be called from any thread and the button updates still run on that
	 * looper's thread.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			logger.debug("接受到message：" + msg.what);
			switch (msg.what) {
			case -1:// 倒计时剩余秒数
				countdownSeconds = (Double) msg.obj;
				String countdownText = countdownSeconds + "";
				// The whole-second part is the text before the dot. For example, 12.0 gives "12"
				// and a disabled button showing 12 seconds, while 0.7 gives "0", which re-enables
				// the button whichever order is selected.
				String wholeSecondsText = countdownText.substring(0, countdownText.indexOf("."));
				int count = Integer.parseInt(wholeSecondsText);
				if (count == 0) {
					acceptButton.setEnabled(true);
					acceptButton.setText("接单");
				} else {
					// Non-zero counts change the button only while the appointment order is
					// selected, so other orders keep the state onItemClick gave them.
					if (appointmentOrder.getNo() == selectedOrder.getNo()) {
						acceptButton.setEnabled(false);
						acceptButton.setText(count + "秒后接单");
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void postCountdown(double count) {
		Message msg = Message.obtain();
		msg.what = -1;
		// The double is boxed to a Double, which matches the cast in handleMessage; -1 is the only
		// what value that handler reacts to.
		msg.obj = count;
		handler.sendMessage(msg);
	}

	/**
	 * 问题图片状态切换监听
	 */
	public class ProblemImagesOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		// This method will be invoked when a new page becomes selected.
		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
			// Invalidates the enclosing layout on every scroll step, so it redraws as the pages
			// move.
			if (problemPagerLayout != null){
				problemPagerLayout.invalidate();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	class OrderDetailProblemViewPagerAdapter extends PagerAdapter {

		private List<String> problemImages;
		private ImageLoadingListener displayListener = new FadeInDisplayListener();

		public OrderDetailProblemViewPagerAdapter(List<String> problemImages) {
			this.problemImages = problemImages;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page object is the ImageView itself, so destroying a page only removes that view
			// from the pager.
			problemViewPager.removeView((ImageView) object);
		}

		@Override
		public int getCount() {
			return problemImages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getActivity());
			
			imageLoader.displayImage(problemImages.get(position), imageView,
					displayOptions,
					displayListener);
			imageView.setOnClickListener(OrderFragment.this);
			
			// The page index doubles as the view id so that onClick's default branch can tell
			// which photo was tapped; the view is added to the pager at that same index.
			imageView.setId(position);
			problemViewPager.addView(imageView, position);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregisters the receiver created in the latest onResume. Because each resume creates a
		// new receiver, only one registration is live at a time.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		// 注册刷新预约单的广播
		super.onResume();
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				logger.info("收到刷新订单列表广播消息！");
				refreshOrders();
			}
		};
		IntentFilter intentFilter = new IntentFilter(
				"BROADCAST_ACTION_ORDER_CHECK");
		// The broadcast only triggers refreshOrders, so any sender of this action resets the list
		// and highlight to the first order.
		getActivity().registerReceiver(receiver, intentFilter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Visibility is recomputed on every start because the accepted list may have changed while
		// the fragment was stopped.
		if (WorkerApplication.getInstance().getAcceptedOrders().size() > 0) {
			detailLayout.setVisibility(View.VISIBLE);
		} else
			detailLayout.setVisibility(View.GONE);
	}

}
