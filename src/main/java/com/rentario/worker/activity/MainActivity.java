/*
 * Acts as the home screen: six buttons open one of four order lists, show the accepted order in a
 * dialog, or open the more screen. On creation it registers two broadcast receivers and binds
 * UpdateLocationService, passing the user's type and interval from WorkerApplication. Location
 * broadcasts are saved through PreferenceStore. New-order broadcasts raise a dialog that can open
 * the matching order list. Receivers are unregistered in onDestroy, while unbinding happens only
 * through unbindLocationService.
 */
package com.rentario.worker.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.rentario.worker.R;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.base.BaseActivity;
import com.rentario.worker.model.Order;
import com.rentario.worker.model.Region;
import com.rentario.worker.order.OrderEnums.OrderType;
import com.rentario.worker.service.UpdateLocationService;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.util.ToastUtil;
import com.rentario.worker.view.DialogCurrentOrder;
import com.rentario.worker.view.DialogCustom;

/**
 * 主界面：四类订单、当前订单、更多；绑定位置上报服务
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    // UpdateLocationService.onBind returns null, so onServiceConnected is never called.
    private ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        // Left empty as well; the object matters only as the key that bindService and
        // unbindService must share, so it is held in a field rather than created per call.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // 保存位置服务广播的每次定位
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to 0, so a broadcast without coordinates saves the point
            // (0, 0) over the last stored location.
            double lat = intent.getDoubleExtra("geoLat", 0);
            double lng = intent.getDoubleExtra("geoLng", 0);
            PreferenceStore.saveLocation(MainActivity.this, new LatLng(lat, lng));
        }
    };

    // 新订单推送：提示后打开对应订单页
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The order type arrives as a Serializable extra. It is final so the dialog's button
            // listener can still pass it to openOrders after the receiver has returned.
            final OrderType orderType = (OrderType) intent.getSerializableExtra("ORDER_TYPE");
            new DialogCustom.Builder(MainActivity.this)
                    .setMessage("您有新的订单，是否查看？")
                    .setOkButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openOrders(orderType);
                        }
                    })
                    .setCancelButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    };

    private void openOrders(OrderType orderType) {
        // The type goes under the same ORDER_TYPE key the broadcast used, so the list screen reads
        // it the same way whether opened from a button or from a push.
        Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra("ORDER_TYPE", orderType);
        startActivity(intent);
    }

    private void showCurrentOrder() {
        // The accepted order is held in WorkerApplication; when there is none, only a toast is
        // shown and no dialog is built.
        final Order order = WorkerApplication.getInstance().getCurrentOrder();
        if (order == null) {
            ToastUtil.show(this, "你当前无接受订单");
            return;
        }
        new DialogCurrentOrder.Builder(this)
                .setOrderId(order.getNo())
                .setPhone(order.getPhoneNo())
                .setContent(order.getAddress() + "\n" + order.getDescription())
                .setOkButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCallButton("拨打电话", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dials the order's customer with ACTION_CALL after the dialog is
                        // dismissed, the same way the contact screen dials.
                        startActivity(new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + order.getPhoneNo())));
                    }
                })
                .create().show();
    }

    private void bindLocationService() {
        // getUserInfo must return a non-null Region here, since its user type and reporting
        // interval are read straight into the service intent extras.
        Region userInfo = WorkerApplication.getInstance().getUserInfo();
        Intent intent = new Intent(this, UpdateLocationService.class);
        intent.putExtra("userType", userInfo.getUserType());
        intent.putExtra("interval", userInfo.getInterval());
        // BIND_AUTO_CREATE creates the service if it is not running, so this binding alone keeps
        // it alive until it is unbound.
        bindService(intent, locationConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 退出登录时由MoreActivity调用
     */
    public void unbindLocationService() {
        // Must be called only while bound with this same connection; Android throws
        // IllegalArgumentException for an unbind with no matching bind, so a second call fails.
        unbindService(locationConnection);
    }

    @Override
    public void onClick(View v) {
        // Each of the four list buttons maps to one OrderType; the other two show the
        // current-order dialog or open MoreActivity, and unknown ids do nothing.
        switch (v.getId()) {
            case R.id.main_btn_rush_order:
                openOrders(OrderType.QUICK);
                break;
            case R.id.main_btn_order:
                openOrders(OrderType.APPOINTSERVICE);
                break;
            case R.id.main_btn_appoint:
                openOrders(OrderType.APPOINTWORKER);
                break;
            case R.id.main_btn_cancel:
                openOrders(OrderType.CANCEL);
                break;
            case R.id.main_btn_current_order:
                showCurrentOrder();
                break;
            case R.id.main_btn_more:
                startActivity(new Intent(this, MoreActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.main_btn_rush_order).setOnClickListener(this);
        findViewById(R.id.main_btn_order).setOnClickListener(this);
        findViewById(R.id.main_btn_appoint).setOnClickListener(this);
        findViewById(R.id.main_btn_cancel).setOnClickListener(this);
        findViewById(R.id.main_btn_current_order).setOnClickListener(this);
        findViewById(R.id.main_btn_more).setOnClickListener(this);

        // Both receivers stay registered for the activity's whole life. The action strings must
        // match the ones the location service and the push handling broadcast.
        registerReceiver(locationReceiver, new IntentFilter("BROADCAST_ACTION_CHANGE_LOCATION"));
        registerReceiver(orderReceiver, new IntentFilter("BROADCAST_ACTION_ORDER_MESSAGE_MAIN"));
        bindLocationService();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the two registrations in onCreate; the service binding is not released here.
        unregisterReceiver(locationReceiver);
        unregisterReceiver(orderReceiver);
        super.onDestroy();
    }

}
