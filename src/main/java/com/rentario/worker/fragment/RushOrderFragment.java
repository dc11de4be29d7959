/*
 * Shows the list of new orders held by the application, with a detail panel for one order: phone,
 * address, straight-line distance from the stored location, description, an optional sound clip
 * and a pager of problem photos. Selecting a row, a refresh broadcast, or an order or rate event
 * from the EventBus moves the displayed, original and selected orders. Rate events pass a seconds
 * value through a Handler to the accept button's countdown. Accepting an order posts an ACCEPT
 * status update; success clears the application's order lists and leaves for the main activity,
 * and failure drops the order and refreshes.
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
import com.rentario.worker.event.Rate;
import com.rentario.worker.image.FadeInDisplayListener;
import com.rentario.worker.model.Order;
import com.rentario.worker.order.OrderEnums;
import com.rentario.worker.util.ApiRequests;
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

public class RushOrderFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public WorkerLogger logger = WorkerLogger.getInstance();

	private ListView orderListView;
	private RelativeLayout detailLayout;
	private Button acceptButton;
	private TextView phoneText;
	private TextView addressText;
	private TextView distanceText;
	private TextView problemText;
	private Button soundButton;
	private RelativeLayout problemPagerLayout;
	private ViewPager problemPager;
	private OrderDetailProblemViewPagerAdapter pagerAdapter;

	private BroadcastReceiver orderRefreshReceiver;

	private SoundPlayer soundPlayer;

	private Order displayedOrder;// 当前显示的单据
	private Order originalOrder;// 默认等待倒计时的单据
	private Order selectedOrder;// 刚选中的单据

	private OrderItemAdapter orderAdapter = null;
	/**
	 * Built in onCreateView before any pager page is created; every problem photo uses these
	 * options.
	 */
	DisplayImageOptions displayOptions;

	protected ImageLoader imageLoader = ImageLoader
			.getInstance();

	/**
	 * Last countdown value taken from a handler message, in seconds.
	 */
	private double countdown;

	/**
	 * Copied from the application's flag on each rate event; the countdown is forwarded only while
	 * it is false.
	 */
	private boolean notifyEnabled = true;

	/**
	 * Posts the countdown to the fragment's handler rather than touching the button directly, so
	 * the button is updated on the handler's looper thread whatever thread delivered the event.
	 * The value is boxed as a Double, which the handler casts back.
	 */
	private void sendCountdown(double seconds) {
		Message msg = Message.obtain();
		msg.what = -1;
		msg.obj = seconds;

		handler.sendMessage(msg);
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

		problemText = (TextView) view
				.findViewById(R.id.order_detail_problem_context);

		problemPager = (ViewPager) view
				.findViewById(R.id.order_detail_problem_view_pager);

		problemPagerLayout = (RelativeLayout) view
				.findViewById(R.id.order_detail_problem_view_pager_layout);

		soundButton = (Button) view.findViewById(R.id.order_detail_problem_sound);
		soundButton.setOnClickListener(this);

		acceptButton = (Button) view.findViewById(R.id.order_detail_accept);
		acceptButton.setOnClickListener(this);

		// The adapter wraps the application's shared new-order list, so list positions index
		// straight into that list in the click and accept methods.
		soundPlayer = new SoundPlayer();

		orderAdapter = new OrderItemAdapter(getActivity(), WorkerApplication
				.getInstance().getNewOrders());
		orderListView.setAdapter(orderAdapter);

		orderListView.setOnItemClickListener(this);

	}

	public class ProblemImagesOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (problemPagerLayout != null)
				problemPagerLayout.invalidate();
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}

	/**
	 * Fills the detail panel and sets displayedOrder, which the image click handler reads for the
	 * photo list. Callers update selectedOrder and originalOrder themselves.
	 */
	private void showOrder(Order order) {

		displayedOrder = order;

		phoneText.setText(order.getPhoneNo());
		addressText.setText(order.getAddress());

		LatLng mylocation = PreferenceStore.getLocation(getActivity());

		// The line distance comes back in metres and is divided to kilometres: 2345 m gives 2.345,
		// shown as "2.35" km. Anything up to 1 km gets the fixed "within 1 km" text instead.
		float distanceKm = AMapUtils.calculateLineDistance(new LatLng(
				mylocation.latitude, mylocation.longitude), new LatLng(order
				.getLatitude(), order.getLongitude())) / 1000;

		if (distanceKm > 1) {
			distanceText.setText("距离此单约： " + String.format("%.2f", distanceKm) + "公里");
		} else {
			distanceText.setText("距离此单约： 1公里内");
		}
		problemText.setText(order.getDescription());

		// The sound button only responds when the order has a non-empty sound reference.
		if (order.getSound().length() > 0) {
			soundButton.setClickable(true);
		} else {
			soundButton.setClickable(false);
		}

		// Only the first call wires the page listener and touch forwarding. Later calls just swap
		// in a new adapter for the new photo list. The offscreen limit equals the photo count, so
		// every page stays instantiated.
		if (pagerAdapter == null) {
			pagerAdapter = new OrderDetailProblemViewPagerAdapter(order
					.getPhotos());
			problemPager.setAdapter(pagerAdapter);
			problemPager.setOffscreenPageLimit(order.getPhotos().size());
			problemPager.setPageMargin(getResources().getDimensionPixelSize(
					R.dimen.activity_vertical_margin));

			ProblemImagesOnPageChangeListener listener = new ProblemImagesOnPageChangeListener();
			problemPager.setOnPageChangeListener(listener);

			// 触摸分发功能
			problemPagerLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return problemPager.dispatchTouchEvent(event);
				}
			});

		} else {

			pagerAdapter = new OrderDetailProblemViewPagerAdapter(order
					.getPhotos());

			problemPager.setAdapter(pagerAdapter);
			problemPager.setOffscreenPageLimit(order.getPhotos().size());
		}
	}

	/**
	 * Runs once from onCreateView. It makes the first order both the original (countdown) order
	 * and the selected one.
	 */
	private void showFirstOrder() {

		if (WorkerApplication.getInstance().getNewOrders().size() > 0) {
			detailLayout.setVisibility(View.VISIBLE);
			Order order = WorkerApplication.getInstance().getNewOrders().get(0);
			showOrder(order);
			originalOrder = order;
			selectedOrder = order;
		} else {
			detailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the adapter's selected position, not selectedOrder, to pick the order whose sound
	 * plays.
	 */
	private void playProblemSound() {
		Order order = WorkerApplication.getInstance().getNewOrders()
				.get(orderAdapter.getSelectedPosition());
		soundPlayer.play(order.getSound());
	}

	/**
	 * As with the sound, the order is chosen by the adapter's selected position at click time. It
	 * is captured as final so the response callback acts on that same order.
	 */
	private void acceptOrder() {
		final Order order = WorkerApplication.getInstance().getNewOrders()
				.get(orderAdapter.getSelectedPosition());
		ApiRequests.updateOrderStatus(getActivity(), order.getNo(), null,
				OrderEnums.OrderAction.ACCEPT, new JsonResponseHandler() {
					@Override
					public void handleJson(String rawJsonData, JSONObject jsonObject) {
						try {
							// The response's success field is read as a string and compared with
							// "true".
							if (jsonObject.getString("success").equals("true")) {
								WorkerApplication.getInstance().setCurrentOrder(
										order);
								WorkerApplication.getInstance().getNewOrders()
										.clear();
								WorkerApplication.getInstance().getDoingOrders()
										.clear();
								WorkerApplication.getInstance()
										.getFinishedOrders().clear();
								ToastUtil.show(getActivity(), "抢单成功");
								ActivityManager actManager = (ActivityManager) getActivity()
										.getSystemService(
												Context.ACTIVITY_SERVICE);
								// Asks for at most one running task. When exactly one comes back,
								// the main activity is started before the host activity finishes.
								List<ActivityManager.RunningTaskInfo> taskInfoList = actManager
										.getRunningTasks(1);
								if (taskInfoList != null
										&& taskInfoList.size() == 1) {
									Intent intent = new Intent(getActivity(),
											MainActivity.class);
									startActivity(intent);
								}
								getActivity().finish();
							} else {
								// If the server refuses, only that order is removed, and the list
								// and detail reselect from index 0.
								WorkerApplication.getInstance().getNewOrders()
										.remove(order);
								refreshOrders();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Re-reads the shared list and selects index 0. selectedOrder follows the new first order, but
	 * originalOrder is left unchanged. Also called from the refresh broadcast receiver and after a
	 * refused accept.
	 */
	public void refreshOrders() {

		orderAdapter.setItems(WorkerApplication.getInstance().getNewOrders());

		if (WorkerApplication.getInstance().getNewOrders().size() > 0) {
			detailLayout.setVisibility(View.VISIBLE);
			orderAdapter.setSelectedPosition(0);
			showOrder(WorkerApplication.getInstance().getNewOrders().get(0));
			selectedOrder = WorkerApplication.getInstance().getNewOrders().get(0);
		} else {
			detailLayout.setVisibility(View.GONE);
		}

		orderAdapter.notifyDataSetInvalidated();

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.order_detail_accept:
			acceptOrder();
			break;
		case R.id.order_detail_problem_sound:
			playProblemSound();
			break;
		case R.id.order_detail_phone:
			String telephone = ((TextView) view).getText().toString();
			logger.info("telephone:" + telephone);
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + telephone));
			getActivity().startActivity(intent);
			break;
		// Problem photo views carry their page position as their view id, so any click not
		// matching the three ids above is taken as a photo click. It opens the viewer with
		// displayedOrder's photos, starting at that position.
		default:
			Intent it = new Intent(getActivity(), ImagePagerActivity.class);
			it.putStringArrayListExtra("IMAGES",
					(ArrayList<String>) displayedOrder.getPhotos());
			it.putExtra("POSITION", view.getId());
			getActivity().startActivity(it);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.order_detail_problem_img) // 设置图片在loading的时候显示的图片
				.showImageOnFail(R.drawable.order_detail_problem_img) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();

		// Registered here and unregistered in onDestroyView, so events reach the fragment only
		// while its view exists.
		EventBus.getDefault().register(this);

		View rootView = inflater.inflate(R.layout.fragment_rush_order,
				container, false);
		bindViews(rootView);
		showFirstOrder();
		return rootView;
	}

	/**
	 * A rate value of exactly 15.0 resets both original and selected orders to the first new order
	 * before the countdown is forwarded.
	 */
	public void onEvent(Rate rate) {
		if (rate.getValue() == 15.0D) {
			originalOrder = WorkerApplication.getInstance().getNewOrders()
					.get(0);
			selectedOrder = WorkerApplication.getInstance().getNewOrders()
					.get(0);
		}
		// The application flag is switched off and then read back into the field, which decides
		// whether the countdown is sent.
		WorkerApplication.getInstance().setNotifyEnabled(false);
		notifyEnabled = WorkerApplication.getInstance().isNotifyEnabled();
		if (!notifyEnabled) {
			sendCountdown(rate.getValue());
		}

	}

	/**
	 * An incoming order becomes both the countdown order and the selection. The detail panel is
	 * not redrawn here.
	 */
	public void onEvent(Order order) {
		originalOrder = order;
		selectedOrder = order;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		orderAdapter.setSelectedPosition(pos);
		orderAdapter.notifyDataSetInvalidated();
		Order order = WorkerApplication.getInstance().getNewOrders().get(pos);
		showOrder(order);
		selectedOrder = order;
		// Choosing an order other than the counting-down one enables accepting it at once.
		// Reselecting the original leaves the button as the countdown last set it.
		if (originalOrder.getNo() != selectedOrder.getNo()) {
			acceptButton.setEnabled(true);
			acceptButton.setText("接单");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(orderRefreshReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh receiver is created on each resume. It refreshes the list when the order check
		// broadcast arrives.
		orderRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				logger.info("收到刷新订单列表广播消息！");
				refreshOrders();
			}

		};

		IntentFilter filter = new IntentFilter("BROADCAST_ACTION_ORDER_CHECK");

		getActivity().registerReceiver(orderRefreshReceiver, filter);
	}

	/**
	 * Pages are plain ImageViews loaded by the image loader and added directly to problemPager.
	 * Each view's id is its position, which onClick uses as the start index for the viewer.
	 */
	class OrderDetailProblemViewPagerAdapter extends PagerAdapter {
		private List<String> imageUrls;
		private ImageLoadingListener loadListener = new FadeInDisplayListener();

		public OrderDetailProblemViewPagerAdapter(List<String> imageUrl) {
			this.imageUrls = imageUrl;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			problemPager.removeView((ImageView) object);
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getActivity());
			imageLoader.displayImage(imageUrls.get(position),
					imageView, displayOptions, loadListener);
			imageView.setOnClickListener(RushOrderFragment.this);
			imageView.setId(position);
			// Adding at the page index keeps child order matching the photo order. destroyItem
			// removes the same view object returned here.
			problemPager.addView(imageView, position);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;// 必须
		}
	}

	/**
	 * Re-syncs panel visibility with the shared list each time the fragment starts, since the list
	 * can change while it is stopped.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (WorkerApplication.getInstance().getNewOrders().size() > 0) {
			detailLayout.setVisibility(View.VISIBLE);
		} else {
			detailLayout.setVisibility(View.GONE);
		}
	}

	private final Handler handler = new Handler() {
		public void handleMessage(Message message) {
			logger.warn("接受到message：" + message.what);
			switch (message.what) {
			// The integer seconds come from the text before the decimal point: 14.0 becomes "14.0"
			// and then 14. Zero enables the accept button. Otherwise the button is disabled with
			// the remaining seconds, but only while the selected order is still the original one.
			case -1:
				countdown = (Double) message.obj;
				String countdownText = countdown + "";
				int seconds = Integer.parseInt(countdownText.substring(0,
						countdownText.indexOf(".")));
				if (seconds == 0) {
					acceptButton.setEnabled(true);
					acceptButton.setText("接单");
				} else {
					if (originalOrder.getNo() == selectedOrder.getNo()) {
						acceptButton.setEnabled(false);
						acceptButton.setText(seconds + "秒后接单");
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	};

}
