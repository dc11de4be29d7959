/*
 * Robolectric tests for the accepted-order screens, run against a local server rule whose order
 * records the assertions read back. Each test logs in first, starts one activity, and clicks its
 * views. It waits for asynchronous work with Run.until before checking text, toasts, started
 * intents or the order's state on the server. The cases cover the current order list with calling,
 * photos and map navigation, cancelling with a reason, and confirming payment.
 */
package com.rentario.worker;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentario.worker.activity.CurrentAcceptOrderActivity;
import com.rentario.worker.activity.DeadOrderFeedActivity;
import com.rentario.worker.activity.ImagePagerActivity;
import com.rentario.worker.activity.NotFinishOrderToPayActivity;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.model.Order;
import com.rentario.worker.util.DateUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CurrentOrderTest {

    /**
     * JUnit builds a new rule instance for each test method. server.get().getOrder returns the
     * stored order as JSON, used both to build inputs and to check what the app changed.
     */
    @Rule
    public final Run.Server server = new Run.Server();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every activity starts with a logged-in worker account.
        Run.login("13800000001", "123456");
    }

    // The worker's unfinished orders with details, navigation (store links, then a map app), call, photos.
    @Test
    public void currentOrders() throws Exception {
        final CurrentAcceptOrderActivity current = Run.start(CurrentAcceptOrderActivity.class);
        final ListView list = (ListView) current.findViewById(R.id.order_list_view);
        // Orders load asynchronously, so the count is checked only after the list has filled; the
        // first order's details show without any click.
        Run.until(() -> list.getCount() > 0);
        assertEquals(3, list.getCount());
        assertEquals("13900000007", text(current, R.id.order_detail_phone));
        assertEquals("北京市朝阳区广顺北大街33号", text(current, R.id.order_detail_address_context));
        assertEquals("卧室窗户关不严", text(current, R.id.order_detail_problem_context));
        // O1007 shows no appointment-time row, unlike O1008 further down.
        assertEquals(View.GONE, current.findViewById(R.id.order_detail_appoint_time_layout).getVisibility());

        current.findViewById(R.id.order_detail_phone).performClick();
        assertEquals("tel:13900000007", started(current, Intent.ACTION_CALL).getDataString());
        ((ViewGroup) current.findViewById(R.id.order_detail_problem_view_pager)).findViewById(1).performClick();
        Intent photos = shadowOf(current).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(server.get().getOrder("O1007").getJSONArray("photos").getString(1), photos.getStringArrayListExtra("IMAGES").get(1));

        current.findViewById(R.id.order_detail_navigation).performClick();
        // With no map app installed, confirming the dialog opens a store details link instead of a
        // route.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.baidu.BaiduMap", started(current, Intent.ACTION_VIEW).getDataString());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Registering the package makes the dialog list exactly one installed map app, and tapping
        // it starts a route intent to the order's coordinates.
        shadowOf(current.getPackageManager()).installPackage(amap);
        current.findViewById(R.id.order_detail_navigation).performClick();
        ListView maps = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.map_listView);
        assertEquals(1, maps.getCount());
        TextView name = (TextView) maps.getAdapter().getView(0, null, maps).findViewById(R.id.mapname);
        assertEquals("高德地图", name.getText().toString());
        name.performClick();
        String route = started(current, null).getDataString();
        assertTrue(route, route.startsWith("androidamap://route?") && route.contains("dlat=40.001&dlon=116.469"));
        // checkActivities(true) makes Robolectric throw when no activity can handle an intent. The
        // second tap must then start nothing and leave the screen open.
        shadowOf(current.getApplication()).checkActivities(true);
        name.performClick();
        assertNull(shadowOf(current).getNextStartedActivity());
        assertFalse(current.isFinishing());

        // Selecting the second row switches the details to O1008, whose appointment time uses the
        // same pattern as DateUtils.DATE_FORMAT.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("13900000008", text(current, R.id.order_detail_phone));
        assertEquals(DateUtils.formatDate(server.get().getOrder("O1008").getLong("appointmentTime"), "yyyy-MM-dd HH:mm"),
                text(current, R.id.order_detail_appoint_time_context));
    }

    // The current order is cancelled on the server with the given reason; an empty reason is refused.
    @Test
    public void cancelWithReason() throws Exception {
        // The current order is placed on the application before the activity starts, so the screen
        // has an order to show.
        WorkerApplication.getInstance().setCurrentOrder(new Order(server.get().getOrder("O1007")));
        final DeadOrderFeedActivity feed = Run.start(DeadOrderFeedActivity.class);
        assertEquals("O1007", text(feed, R.id.dead_order_feedback_order_context));
        EditText reason = (EditText) feed.findViewById(R.id.dead_order_feedback_feed_context);
        // Whitespace-only input is refused with a toast and nothing is sent. The real reason then
        // reaches the server with status WORKERCANCEL.
        reason.setText("  ");
        feed.findViewById(R.id.dead_order_feedback_btn_ok).performClick();
        assertEquals("请输入取消原因", ShadowToast.getTextOfLatestToast());
        reason.setText("客户临时有事");
        feed.findViewById(R.id.dead_order_feedback_btn_ok).performClick();
        // The activity finishing is the signal that the server call completed.
        Run.until(feed::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("WORKERCANCEL", server.get().getOrder("O1007").getString("status"));
        assertEquals("客户临时有事", server.get().getOrder("O1007").getString("cancelReason"));
    }

    // Confirming payment of the current order finishes it on the server (GATHERING).
    @Test
    public void confirmPayment() throws Exception {
        WorkerApplication.getInstance().setCurrentOrder(new Order(server.get().getOrder("O1009")));
        final NotFinishOrderToPayActivity pay = Run.start(NotFinishOrderToPayActivity.class);
        assertEquals("13900000009", text(pay, R.id.order_not_finish_pay_phone));
        pay.findViewById(R.id.order_not_finish_pay_accept).performClick();
        // Waits for the submission to finish before the toast and the server state are checked.
        Run.until(pay::isFinishing);
        assertEquals("确认收款提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("FINISHED", server.get().getOrder("O1009").getString("status"));
    }

    private static Intent started(android.app.Activity activity, String action) {
        // Idling the main looper runs posted work, such as dialog clicks, before the next started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A null action skips the action check, for intents like the map route whose action is not
        // asserted.
        if (action != null) {
            assertEquals(action, next.getAction());
        }
        return next;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
