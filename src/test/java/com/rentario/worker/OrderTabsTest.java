/*
 * Tests the order tab screen, OrderActivity, by broadcasting push messages built from the test
 * server's orders and then reading only what the visible views show. push turns order numbers into
 * push broadcasts and idles the main looper after each one, so the receiver has run before any
 * assertion. open starts a tab screen for one OrderType and records it in the static opened list.
 * tearDown walks that list to unregister every fragment from the default EventBus, so no
 * subscriber leaks into the next test. The view lookups text, list, shown and badge all go through
 * find, which never descends into a view that is not VISIBLE.
 */
package com.rentario.worker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.readystatesoftware.viewbadger.BadgeView;
import com.rentario.worker.activity.ImagePagerActivity;
import com.rentario.worker.activity.MainActivity;
import com.rentario.worker.activity.OrderActivity;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.order.OrderEnums.OrderType;
import com.rentario.worker.util.DateUtils;
import com.rentario.worker.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTabsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final WorkerApplication app = WorkerApplication.getInstance();
    /**
     * Static so that open and recreatedTabsShowOnce can both add to it; it holds every tab screen
     * started by the current test and is emptied in tearDown.
     */
    private static final List<OrderActivity> opened = new ArrayList<OrderActivity>();
    @Rule
    public final Run.Server server = new Run.Server();

    /**
     * EventBus.getDefault() is one bus for the whole process, so a fragment left registered would
     * receive events posted by later tests. getFragments can hold null slots, hence the null check
     * before isRegistered.
     */
    @After
    public void tearDown() {
        for (OrderActivity tabs : opened) {
            for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
                if (fragment != null && EventBus.getDefault().isRegistered(fragment)) {
                    EventBus.getDefault().unregister(fragment);
                }
            }
        }
        opened.clear();
        Run.cancelOrderTimers();
    }

    // Each tab lists its pushed orders with details, hidden tabs get unread badges, photos open the pager.
    @Test
    public void tabsAndBadges() throws Exception {
        // The location must be saved before the push, because the distance line for O1001 is
        // measured from this point.
        PreferenceStore.saveLocation(context, new LatLng(39.9, 116.4));
        // Three orders of different types arrive before the screen opens, so the QUICK tab lists
        // only one of them.
        push("O1001", "O1003", "O1023");
        OrderActivity tabs = open(OrderType.QUICK);
        assertEquals(1, list(tabs).getCount());
        assertEquals("13900000001", text(tabs, R.id.order_detail_phone));
        assertEquals("北京市朝阳区望京街道阜通东大街6号", text(tabs, R.id.order_detail_address_context));
        assertEquals("距离此单约： 12.18公里", text(tabs, R.id.order_detail_addressjuli_context));
        assertEquals("厨房水管漏水，需要尽快上门", text(tabs, R.id.order_detail_problem_context));
        // Clicks the pager child whose id is 1; the asserts below expect the photo pager to open
        // at POSITION 1 with that order's second photo at index 1 of IMAGES.
        shown(tabs, R.id.order_detail_problem_view_pager).findViewById(1).performClick();
        Intent photos = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(server.get().getOrder("O1001").getJSONArray("photos").getString(1), photos.getStringArrayListExtra("IMAGES").get(1));
        assertEquals(1, photos.getIntExtra("POSITION", -1));

        // These pushes arrive while the QUICK tab is showing. The quick order lands directly in
        // the visible list, which now has 2 rows, and the quick badge count stays 0. The two
        // orders for a hidden tab raise that tab's badge to "2".
        push("O1005", "O1006", "O1002");
        assertEquals("2", badge(tabs));
        assertEquals(2, list(tabs).getCount());
        assertEquals(0, app.getQuickBadgeCount());

        // Switching tabs goes through a fragment transaction, so the looper is idled before
        // reading views. Opening the tab must clear both its badge view and the appointment badge
        // count.
        tabs.findViewById(R.id.order_message_order_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(badge(tabs));
        assertEquals(0, app.getAppointmentBadgeCount());
        assertEquals(2, list(tabs).getCount());
        assertEquals("13900000006", text(tabs, R.id.order_detail_phone));
        // The screen is expected to format appointmentTime with the pattern "MM月dd日 HH:mm", so the
        // assert builds its expected text from the same server value through DateUtils.
        assertEquals(DateUtils.formatDate(server.get().getOrder("O1006").getLong("appointmentTime"), "MM月dd日 HH:mm"),
                text(tabs, R.id.order_detail_appoint_time_context));

        // The two remaining tabs each show their only pushed order: O1003 under the appoint layout
        // and O1023 under the cancel layout.
        tabs.findViewById(R.id.order_message_appoint_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13900000003", text(tabs, R.id.order_detail_phone));
        tabs.findViewById(R.id.order_message_cancel_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13900000023", text(tabs, R.id.order_detail_phone));
    }

    // Accepting quick, appointment and assigned orders and refusing an assigned one reach the server.
    @Test
    public void acceptAndRefuse() throws Exception {
        // Passing -1 to accept clicks no row, so the accept button acts on the order the tab
        // already shows.
        Run.login("13800000001", "123456");
        push("O1003");
        accept(open(OrderType.APPOINTWORKER), -1);
        assertEquals("指定派单接单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("O1003", app.getCurrentOrder().getNo());

        push("O1005", "O1006");
        // Lists show the newest order first. After pushing O1005 and then O1006, row 1 is O1005,
        // which is why the server check below expects O1005 to be ACCEPTED.
        accept(open(OrderType.APPOINTSERVICE), 1);
        assertEquals("预约订单接单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, app.getAcceptedOrders().size());

        push("O1002", "O1001");
        // Pushing O1002 and then O1001 puts O1002 in row 1. After the grab, the new-order list is
        // expected to be empty even though O1001 was never accepted.
        accept(open(OrderType.QUICK), 1);
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("O1002", app.getCurrentOrder().getNo());
        assertTrue(app.getNewOrders().isEmpty());
        for (String no : Arrays.asList("O1003", "O1005", "O1002")) {
            // The order number serves as the failure message, and status and workerId are joined
            // with one space; for example "ACCEPTED 13800000001".
            assertEquals(no, "ACCEPTED 13800000001", server.get().getOrder(no).getString("status") + " " + server.get().getOrder(no).getString("workerId"));
        }

        // The refusal comes from a second worker. The server is expected to reset O1004 to NEW
        // with an empty workerId, so the joined string is just "NEW".
        Run.login("13800000002", "654321");
        push("O1004");
        OrderActivity tabs = open(OrderType.APPOINTWORKER);
        shown(tabs, R.id.order_detail_refuse).performClick();
        Run.until(() -> "拒绝接单提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(tabs).getCount());
        assertEquals("NEW", server.get().getOrder("O1004").getString("status") + server.get().getOrder("O1004").getString("workerId"));
    }

    // Where the device reports its task, an accepted order goes back to the one main screen (singleTask).
    @Test
    public void acceptReturnsToTheOneMainScreen() throws Exception {
        // One fake RunningTaskInfo makes the ActivityManager report a task. The test then expects
        // accept to launch MainActivity, and reads its declared launchMode from the package
        // manager.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Arrays.asList(new ActivityManager.RunningTaskInfo()));
        Run.login("13800000001", "123456");
        push("O1003");
        OrderActivity tabs = open(OrderType.APPOINTWORKER);
        accept(tabs, -1);
        Intent main = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                context.getPackageManager().getActivityInfo(main.getComponent(), 0).launchMode);
    }

    // An order another worker has taken is refused by the server and dropped from the list.
    @Test
    public void takenOrderDropped() throws Exception {
        Run.login("13800000001", "123456");
        // Pushed as O1006 then O1005, so row 1 is O1006. The server already holds O1006 for worker
        // 13800000002, so accepting it must fail and leave only O1005 in the list.
        push("O1006", "O1005");
        OrderActivity tabs = open(OrderType.APPOINTSERVICE);
        accept(tabs, 1);
        assertEquals("订单已被其他师傅接单", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(tabs).getCount());
        assertEquals("13900000005", text(tabs, R.id.order_detail_phone));
        assertEquals("13800000002", server.get().getOrder("O1006").getString("workerId"));
    }

    // A recreated tab screen shows its one tab, and the fragments it dropped take no more events.
    @Test
    public void recreatedTabsShowOnce() throws Exception {
        push("O1001", "O1005");
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class,
                new Intent(context, OrderActivity.class).putExtra("ORDER_TYPE", OrderType.QUICK)).setup();
        controller.get().findViewById(R.id.order_message_order_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment list is copied before recreate because the recreated activity gets a new
        // fragment manager. The copy is the only way to reach the old instances afterwards.
        List<Fragment> dropped = new ArrayList<Fragment>(controller.get().getSupportFragmentManager().getFragments());
        controller.recreate();
        // Only the recreated instance is recorded, so tearDown cleans its fragments; the dropped
        // fragments must already be unregistered, as asserted below.
        opened.add(controller.get());
        ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.order_message_fragment);
        int shownTabs = 0;
        // Counts the visible direct children of the fragment container. Exactly one must be
        // visible, so a tab restored by the system and added again would fail the test.
        for (int i = 0; i < container.getChildCount(); i++) {
            shownTabs += container.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shownTabs);
        for (Fragment fragment : dropped) {
            assertFalse(fragment.toString(), EventBus.getDefault().isRegistered(fragment));
        }
    }

    // An appointment order that a later push brings to the open, empty tab can be selected at once.
    @Test
    public void appointmentReachingEmptyTabSelectable() throws Exception {
        app.setAppointmentRefreshCount(1);
        // The tab is opened while it has no orders; O1006 arrives only afterwards through the
        // push.
        OrderActivity tabs = open(OrderType.APPOINTSERVICE);
        push("O1006");
        ListView list = list(tabs);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(shown(tabs, R.id.order_detail_accept).isEnabled());
    }

    /**
     * Selects a row when row is 0 or more, then taps accept and waits until the screen finishes or
     * a different toast appears. A result is therefore seen whether accept closes the screen or
     * only reports a message.
     */
    private static void accept(final OrderActivity tabs, int row) throws Exception {
        ListView list = list(tabs);
        if (row >= 0) {
            list.performItemClick(list.getChildAt(row), row, row);
        }
        final Button accept = (Button) shown(tabs, R.id.order_detail_accept);
        assertTrue(accept.isEnabled());
        // Captured before the click so the wait below can tell a new toast from one left by an
        // earlier step.
        final String before = ShadowToast.getTextOfLatestToast();
        accept.performClick();
        Run.until(() -> tabs.isFinishing() || ShadowToast.getTextOfLatestToast() != before);
    }

    /**
     * Each order number is looked up on the test server and wrapped as an A001 push. The looper is
     * idled after every broadcast, so orders are received in argument order, which the
     * newest-first row positions rely on.
     */
    private void push(String... nos) throws Exception {
        for (String no : nos) {
            JSONObject message = new JSONObject().put("pushCode", "A001").put("order", server.get().getOrder(no));
            context.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                    .putExtra("message_string", message.toString()));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Every screen opened here is added to opened, so tearDown can unregister its fragments.
     */
    private static OrderActivity open(OrderType type) {
        OrderActivity tabs = Run.start(OrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderActivity.class).putExtra("ORDER_TYPE", type));
        opened.add(tabs);
        return tabs;
    }

    private static ListView list(OrderActivity tabs) {
        return (ListView) shown(tabs, R.id.order_list_view);
    }

    private static String text(OrderActivity tabs, int id) {
        return ((TextView) shown(tabs, id)).getText().toString();
    }

    /**
     * Fails with the missing id when no visible view matches, instead of returning null to the
     * caller.
     */
    private static View shown(OrderActivity tabs, int id) {
        View found = find(tabs.getWindow().getDecorView(), id, View.class);
        assertTrue("no view shown with id " + id, found != null);
        return found;
    }

    /**
     * View.NO_ID acts as a wildcard in find, so this returns the text of the first visible
     * BadgeView in depth-first order, or null when none is shown.
     */
    private static String badge(OrderActivity tabs) {
        BadgeView badge = find(tabs.getWindow().getDecorView(), View.NO_ID, BadgeView.class);
        return badge == null ? null : badge.getText().toString();
    }

    /**
     * Depth-first search that drops any subtree whose root is not VISIBLE. It returns the first
     * match in child order, and an id of View.NO_ID matches any id.
     */
    private static <T extends View> T find(View view, int id, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && (id == View.NO_ID || view.getId() == id)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), id, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
