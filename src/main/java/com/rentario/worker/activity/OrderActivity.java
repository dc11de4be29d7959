/*
 * Hosts four order-list tabs in one fragment container, with a bottom bar of four clickable
 * layouts that each hold a label button and a badge. onCreate builds the bar, picks the starting
 * tab from the ORDER_TYPE extra and may show a toast. Tab clicks and incoming order broadcasts
 * both go through showFragment, which swaps the visible fragment and zeroes that tab's counter in
 * WorkerApplication. The broadcast receiver is registered only between onResume and onPause, and
 * the static visible flag is true only between onStart and onStop. Tab indices 0 to 3 stand for
 * QUICK, APPOINTSERVICE, APPOINTWORKER and CANCEL, in that order, in every switch here.
 */
package com.rentario.worker.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rentario.worker.R;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.base.BaseTitleFragmentActivity;
import com.rentario.worker.fragment.AppointFragment;
import com.rentario.worker.fragment.CancelFragment;
import com.rentario.worker.fragment.OrderFragment;
import com.rentario.worker.fragment.RushOrderFragment;
import com.rentario.worker.order.OrderEnums.OrderType;
import com.rentario.worker.util.ToastUtil;
import com.rentario.worker.util.WorkerLogger;
import com.readystatesoftware.viewbadger.BadgeView;

public class OrderActivity extends BaseTitleFragmentActivity implements
		View.OnClickListener {
	/**
	 * Each fragment field stays null until its tab is first shown; null means it was never added,
	 * which hideFragments and the receiver both check.
	 */
	RushOrderFragment rushOrderFragment;
	OrderFragment orderFragment;
	AppointFragment appointFragment;
	CancelFragment cancelFragment;
	private FragmentManager fragmentManager;
	// 用于判断界面时候可见来的变量
	public static boolean visible = false;
	// 布局内部的button
	private Button rushOrderButton;
	/**
	 * Each button is the order_message_bottom_btn found inside its own tab layout; only its text
	 * and colour are set here, because clicks are taken by the layout.
	 */
	private Button orderButton;
	private Button appointButton;
	private Button cancelButton;
	// 下标的layout
	private RelativeLayout rushOrderLayout;
	/**
	 * The layouts are the click targets; onClick maps their ids to tab indices.
	 */
	private RelativeLayout orderLayout;
	private RelativeLayout appointLayout;
	private RelativeLayout cancelLayout;

	// 四个布局的BadgeView
	private BadgeView rushOrderBadge;
	/**
	 * Badges are attached to the tab layouts; the receiver fills them from the WorkerApplication
	 * counters and shows them, and showFragment hides them.
	 */
	private BadgeView orderBadge;
	private BadgeView appointBadge;
	private BadgeView cancelBadge;
	/**
	 * A new receiver is made in each onResume and unregistered in onPause, so this field always
	 * holds the one currently registered.
	 */
	private BroadcastReceiver receiver;
	private WorkerLogger logger = WorkerLogger.getInstance();
	private String description;

	/**
	 * Resets all four labels to gray, then colours only the chosen one; an index outside 0 to 3
	 * leaves every label gray.
	 */
	private void highlightTab(int index) {
		resetTabColors();
		int textColor = getResources()
				.getColor(R.color.color_main_bottom_text);
		switch (index) {
		case 0:
			rushOrderButton.setTextColor(textColor);
			break;
		case 1:
			orderButton.setTextColor(textColor);
			break;
		case 2:
			appointButton.setTextColor(textColor);
			break;
		case 3:
			cancelButton.setTextColor(textColor);
			break;
		}
	}

	/**
	 * Adds a hide for every fragment created so far, skipping the null ones, to the caller's
	 * transaction; it does not commit, so showFragment can add or show one fragment in the same
	 * transaction.
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		if (rushOrderFragment != null) {
			transaction.hide(rushOrderFragment);
		}
		if (orderFragment != null) {
			transaction.hide(orderFragment);
		}
		if (appointFragment != null) {
			transaction.hide(appointFragment);
		}
		if (cancelFragment != null) {
			transaction.hide(cancelFragment);
		}
	}

	/**
	 * Switches the container to one tab in a single transaction: all fragments are hidden first,
	 * then only the chosen one is added or shown. The first visit adds a new fragment. Later
	 * visits show the kept instance and call refreshOrders, because a shown-again fragment is not
	 * recreated. Also zeroes that tab's counter in WorkerApplication and hides its badge.
	 */
	@SuppressLint("NewApi")
	private void showFragment(int index) {
		// 高亮显示
		highlightTab(index);

		// Hiding comes before the add or show so that, once committed, only the chosen fragment is
		// visible.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);

		switch (index) {
		case 0:
			if (rushOrderFragment == null) {
				rushOrderFragment = new RushOrderFragment();
				transaction.add(R.id.order_message_fragment, rushOrderFragment);
			} else {
				transaction.show(rushOrderFragment);
				rushOrderFragment.refreshOrders();
			}
			WorkerApplication.getInstance().setQuickBadgeCount(0);
			rushOrderBadge.hide();
			break;
		case 1:
			if (orderFragment == null) {
				orderFragment = new OrderFragment();
				transaction.add(R.id.order_message_fragment, orderFragment);
			} else {
				transaction.show(orderFragment);
				orderFragment.refreshOrders();
			}
			// Tab 1 pairs with the appointment counter and tab 2 with the assigned counter; the
			// receiver reads the same pairs when it fills the badges.
			WorkerApplication.getInstance().setAppointmentBadgeCount(0);
			orderBadge.hide();
			break;
		case 2:
			if (appointFragment == null) {
				appointFragment = new AppointFragment();
				transaction.add(R.id.order_message_fragment, appointFragment);
			} else {
				transaction.show(appointFragment);
				appointFragment.refreshOrders();
			}
			WorkerApplication.getInstance().setAssignedBadgeCount(0);
			appointBadge.hide();
			break;
		case 3:
			if (cancelFragment == null) {
				cancelFragment = new CancelFragment();
				transaction.add(R.id.order_message_fragment, cancelFragment);
			} else {
				transaction.show(cancelFragment);
				cancelFragment.refreshOrders();
			}
			WorkerApplication.getInstance().setCancelBadgeCount(0);
			cancelBadge.hide();
			break;
		}

		// commit schedules the transaction on the main thread, so the add or show takes effect
		// after this method returns.
		transaction.commit();
	}

	/**
	 * Every tab layout holds a button with the same id, order_message_bottom_btn, so each button
	 * is looked up inside its own layout and not through the activity.
	 */
	private void initViews() {

		rushOrderLayout = (RelativeLayout) findViewById(
				R.id.order_message_bottom_bar).findViewById(
				R.id.order_message_rush_order_layout);
		rushOrderButton = (Button) rushOrderLayout
				.findViewById(R.id.order_message_bottom_btn);
		rushOrderButton.setText(R.string.order_message_rush_order);
		rushOrderLayout.setOnClickListener(this);
		rushOrderBadge = new BadgeView(OrderActivity.this, rushOrderLayout);

		orderLayout = (RelativeLayout) findViewById(
				R.id.order_message_bottom_bar).findViewById(
				R.id.order_message_order_layout);
		orderButton = (Button) orderLayout
				.findViewById(R.id.order_message_bottom_btn);
		orderButton.setText(R.string.order_message_order);
		orderLayout.setOnClickListener(this);
		orderBadge = new BadgeView(OrderActivity.this, orderLayout);

		appointLayout = (RelativeLayout) findViewById(
				R.id.order_message_bottom_bar).findViewById(
				R.id.order_message_appoint_layout);
		appointButton = (Button) appointLayout
				.findViewById(R.id.order_message_bottom_btn);
		appointButton.setText(R.string.order_message_appoint);
		appointLayout.setOnClickListener(this);
		appointBadge = new BadgeView(OrderActivity.this, appointLayout);

		cancelLayout = (RelativeLayout) findViewById(
				R.id.order_message_bottom_bar).findViewById(
				R.id.order_message_cancel_layout);
		cancelButton = (Button) cancelLayout
				.findViewById(R.id.order_message_bottom_btn);
		cancelButton.setText(R.string.order_message_cancel);
		cancelLayout.setOnClickListener(this);
		cancelBadge = new BadgeView(OrderActivity.this, cancelLayout);

	}

	private void resetTabColors() {
		int textColor = getResources().getColor(R.color.color_gray);
		rushOrderButton.setTextColor(textColor);
		orderButton.setTextColor(textColor);
		appointButton.setTextColor(textColor);
		cancelButton.setTextColor(textColor);
	}

	/**
	 * The title bar's left button, set to a back icon in onCreate, closes this screen after the
	 * base class handles the click.
	 */
	@Override
	protected void onLeftButtonClick() {
		super.onLeftButtonClick();
		finish();
	}

	/**
	 * Ids other than the four tab layouts get only the base class handling.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.order_message_rush_order_layout:
			showFragment(0);
			break;
		case R.id.order_message_order_layout:
			showFragment(1);
			break;
		case R.id.order_message_appoint_layout:
			showFragment(2);
			break;
		case R.id.order_message_cancel_layout:
			showFragment(3);
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are rebuilt below from the application's order lists, so fragments saved with the
		// state are not restored; restored ones would stay in the container under the new ones.
		super.onCreate(null);

		setContentView(R.layout.activity_order);
		initTitleBar(R.drawable.btn_back, R.string.navigation_title_order, 0);

		initViews();
		// initViews and this assignment must both run before the switch below, because
		// showFragment uses the buttons, the badges and the fragment manager.
		fragmentManager = getSupportFragmentManager();
		// 判断传递过来是哪种订单
		OrderType orderType = (OrderType) getIntent().getSerializableExtra(
				"ORDER_TYPE");
		// The ORDER_TYPE extra chooses the first tab; the default case sends any other enum
		// constant to tab 0.
		switch (orderType) {

		case QUICK:
			showFragment(0);
			break;
		case APPOINTSERVICE:
			showFragment(1);
			break;
		case APPOINTWORKER:
			showFragment(2);
			break;
		case CANCEL:
			showFragment(3);
			break;
		default:
			showFragment(0);
		}
		description = getIntent().getStringExtra("description");

		// The sum covers the four order lists held by WorkerApplication. The toast shows only when
		// BADGEVIEWISSHOW is present and true and all four lists are empty: sizes 0, 0, 0, 0 give
		// a count of 0 and a toast, while a single accepted order gives 1 and no toast.
		int newCount = WorkerApplication.getInstance().getNewOrders()
				.size();
		int acceptedCount = WorkerApplication.getInstance().getAcceptedOrders()
				.size();
		int doingCount = WorkerApplication.getInstance().getDoingOrders()
				.size();
		int finishedCount = WorkerApplication.getInstance().getFinishedOrders()
				.size();
		int count = newCount + acceptedCount + doingCount + finishedCount;
		Boolean isVisible = (Boolean) getIntent().getSerializableExtra(
				"BADGEVIEWISSHOW");

		if (isVisible != null) {
			if (count == 0) {
				if (isVisible) {
					ToastUtil.show(OrderActivity.this, "订单已经被师傅接单，请再接再厉！");
				}
			}
		}

	}

	/**
	 * Unregisters the receiver that onResume registered, so every registration is paired with one
	 * unregistration.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * Builds and registers a fresh receiver on each resume; it reacts to order broadcasts only
	 * while this screen is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				logger.info("新订单广播消息！");
				OrderType orderType = (OrderType) intent
						.getSerializableExtra("ORDER_TYPE");
				// A broadcast without an ORDER_TYPE extra is logged and otherwise ignored.
				if (orderType != null) {
					switch (orderType) {
					case QUICK:
						// If the tab's fragment is not on screen, the badge shows the stored
						// counter and is shown. If it is on screen, showFragment reloads it
						// and zeroes the counter instead.
						if (rushOrderFragment == null || rushOrderFragment.isHidden()) {
							rushOrderBadge.setText(""+WorkerApplication
									.getInstance().getQuickBadgeCount());
							rushOrderBadge.show();
						}else{
							showFragment(0);
						}
						break;
					// Same rule as QUICK, with the appointment counter and tab 1.
					case APPOINTSERVICE:
						if (orderFragment == null || orderFragment.isHidden()) {
							orderBadge.setText(""+WorkerApplication
									.getInstance().getAppointmentBadgeCount());
							orderBadge.show();
						}else{
							showFragment(1);
						}
						break;
					case APPOINTWORKER:
						if (appointFragment == null || appointFragment.isHidden()) {
							appointBadge.setText(""+WorkerApplication
									.getInstance().getAssignedBadgeCount());
							appointBadge.show();
						}else{
							showFragment(2);
						}
						break;
					case CANCEL:
						if (cancelFragment == null || cancelFragment.isHidden()) {
							cancelBadge.setText(""+WorkerApplication.getInstance()
									.getCancelBadgeCount());
							cancelBadge.show();
						}else{
							showFragment(3);
						}
						break;

					}
				}

			}
		};
		// Senders must use this exact action string and put an ORDER_TYPE extra for a badge or a
		// tab to update.
		IntentFilter filter = new IntentFilter("BROADCAST_ACTION_ORDER_MESSAGE");
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onStart() {
		super.onStart();
		visible = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		visible = false;
	}

}
