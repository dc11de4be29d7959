/*
 * Sends push broadcasts to the app's receiver and checks the results in WorkerApplication: its
 * four order lists, its badge counts, the order broadcasts, the posted notifications and the
 * EventBus events. An Events subscriber is registered on the default bus in setUp and unregistered
 * in tearDown, and records each Rate, Amount and Order event as a string. push idles the main
 * looper after each broadcast, so the receiver has handled every message before the next line.
 */
package com.rentario.worker;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import com.rentario.worker.activity.MoreActivity;
import com.rentario.worker.activity.SoundSettingActivity;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.event.Amount;
import com.rentario.worker.event.Rate;
import com.rentario.worker.model.Order;
import com.rentario.worker.order.OrderEnums.NotifyMode;
import com.rentario.worker.order.OrderEnums.OrderType;
import com.rentario.worker.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The greenrobot EventBus delivers events to onEvent methods by parameter type. Each handler
     * records a readable tag, such as "Rate 15.0" or an order number.
     */
    public static class Events {
        final List<Object> seen = new ArrayList<Object>();

        public void onEvent(Rate rate) {
            seen.add("Rate " + rate.getValue());
        }

        public void onEvent(Amount amount) {
            seen.add("Amount " + amount.getValue());
        }

        public void onEvent(Order order) {
            seen.add(order.getNo());
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final WorkerApplication app = WorkerApplication.getInstance();
    private final Events events = new Events();
    @Rule
    public final Run.Server server = new Run.Server();

    @Before
    public void setUp() {
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        Run.cancelOrderTimers();
    }

    // The push bind (as the minute tick rebinds it) uploads the channel id to the server after login.
    @Test
    public void bindUploadsChannel() throws Exception {
        Run.login("13800000001", "123456");
        // The bind ends asynchronously, so the test waits for isPushBound. The channel id stored
        // in default preferences under bind_channelId must then match the worker's channelId on
        // the server.
        app.rebindPush(context);
        Run.until(app::isPushBound);
        String channel = PreferenceManager.getDefaultSharedPreferences(context).getString("bind_channelId", "");
        assertFalse(channel.isEmpty());
        assertEquals(channel, server.get().getWorker("13800000001").getString("channelId"));
    }

    // After logout (More, right button), the next login's bind uploads the channel for the new worker.
    @Test
    public void bindAfterLogoutUploadsChannelForNextWorker() throws Exception {
        Run.login("13800000003", "111111");
        app.rebindPush(context);
        Run.until(app::isPushBound);
        // The right navigation button on More logs out. The second bind must then upload the
        // channel for the newly logged-in worker.
        Run.start(MoreActivity.class).findViewById(R.id.navigation_btn_right).performClick();
        Run.login("13800000002", "654321");
        app.rebindPush(context);
        Run.until(app::isPushBound);
        String channel = PreferenceManager.getDefaultSharedPreferences(context).getString("bind_channelId", "");
        assertEquals(channel, server.get().getWorker("13800000002").getString("channelId"));
    }

    // A001 sorts orders into four lists with counts, countdowns, broadcasts, notification; A002 paid; A003 cancels.
    @Test
    public void pushedMessages() throws Exception {
        // The four orders each sort into a different list: new, accepted, doing and finished. Each
        // must add 1 to its own badge and send one BROADCAST_ACTION_ORDER_MESSAGE_MAIN, and those
        // broadcasts must carry the OrderType values in enum order.
        push(a001(server.get().getOrder("O1001")));
        push(a001(server.get().getOrder("O1005")));
        push(a001(server.get().getOrder("O1003")));
        push(a001(server.get().getOrder("O1023")));
        // The Rate and Amount events arrive asynchronously, so the test waits for both before
        // reading the lists.
        Run.until(() -> events.seen.contains("Rate 15.0") && events.seen.toString().contains("Amount"));
        assertEquals(Arrays.asList("O1001"), nos(app.getNewOrders()));
        assertEquals(Arrays.asList("O1005"), nos(app.getAcceptedOrders()));
        assertEquals(Arrays.asList("O1003"), nos(app.getDoingOrders()));
        assertEquals(Arrays.asList("O1023"), nos(app.getFinishedOrders()));
        assertEquals(Arrays.asList(1, 1, 1, 1),
                Arrays.asList(app.getQuickBadgeCount(), app.getAppointmentBadgeCount(), app.getAssignedBadgeCount(), app.getCancelBadgeCount()));
        List<Object> types = new ArrayList<Object>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("BROADCAST_ACTION_ORDER_MESSAGE_MAIN".equals(intent.getAction())) {
                types.add(intent.getSerializableExtra("ORDER_TYPE"));
            }
        }
        assertEquals(Arrays.<Object>asList(OrderType.values()), types);
        // Notification 100 shows only the latest A001 order, which is O1023, the cancelled one
        // pushed last.
        assertEquals("订单：O1023 已取消", text(100));

        // A002 posts its text under notification id 101. A003 puts the cancelled O1002 in front of
        // O1023 in the finished list and raises the cancel badge to 2.
        push(new JSONObject().put("pushCode", "A002").put("orderNo", "O1009").put("amt", 95));
        push(new JSONObject().put("pushCode", "A003").put("order", server.get().getOrder("O1002")));
        assertEquals("订单：O1009 已付现金95.0元", text(101));
        assertEquals(Arrays.asList("O1002", "O1023"), nos(app.getFinishedOrders()));
        assertEquals(2, app.getCancelBadgeCount());
    }

    // Rule: cancel status beats type, repeats count once, newest first, only the first is posted, bad messages ignored.
    @Test
    public void sortingRules() throws Exception {
        // A STAFFCANCEL status sends O1005 to finished whatever its type. O1001 pushed twice
        // counts once, so the quick badge is 2. The order with type OTHER, the message without a
        // pushCode, the A003 without an order and the malformed "{" must change nothing.
        push(a001(server.get().getOrder("O1005").put("status", "STAFFCANCEL")));
        push(a001(server.get().getOrder("O1001")));
        push(a001(server.get().getOrder("O1002")));
        push(a001(server.get().getOrder("O1001")));
        push(a001(server.get().getOrder("O1004").put("type", "OTHER")));
        push(new JSONObject().put("order", server.get().getOrder("O1006")));
        push(new JSONObject().put("pushCode", "A003"));
        context.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "{"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("O1005"), nos(app.getFinishedOrders()));
        assertTrue(app.getAcceptedOrders().isEmpty() && app.getDoingOrders().isEmpty());
        assertEquals(Arrays.asList("O1002", "O1001"), nos(app.getNewOrders()));
        assertEquals(2, app.getQuickBadgeCount());
        assertEquals(1, app.getCancelBadgeCount());
        // Of the two new quick orders, only O1001 is expected on the bus as an Order event.
        assertTrue(events.seen.contains("O1001") && !events.seen.contains("O1002"));
    }

    // The chosen NotifyMode is saved and shown again, and the receiver's alert follows it.
    @Test
    public void soundSetting() throws Exception {
        SoundSettingActivity setting = Run.start(SoundSettingActivity.class);
        RadioGroup group = (RadioGroup) setting.findViewById(R.id.sound_setting_group);
        // With nothing saved yet, the screen starts with sound and shake checked.
        assertEquals(R.id.sound_setting_sound_and_shake, group.getCheckedRadioButtonId());
        setting.findViewById(R.id.sound_setting_silent).performClick();
        assertEquals(NotifyMode.SILENT, PreferenceStore.getAlertType(context));
        push(new JSONObject().put("pushCode", "A002").put("orderNo", "O1009").put("amt", 95));
        push(a001(server.get().getOrder("O1023")));
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // In SILENT mode the vibrator must not run, and neither notification may carry
        // DEFAULT_SOUND or DEFAULT_VIBRATE.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        for (int id : new int[]{100, 101}) {
            assertEquals(0, notification(id).defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        }

        setting.findViewById(R.id.sound_setting_shake).performClick();
        push(new JSONObject().put("pushCode", "A002").put("orderNo", "O1009").put("amt", 95));
        // After switching to shake, one A002 push must vibrate for 500 ms. A freshly started
        // setting screen must then show the saved choice.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        group = (RadioGroup) Run.start(SoundSettingActivity.class).findViewById(R.id.sound_setting_group);
        assertEquals(R.id.sound_setting_shake, group.getCheckedRadioButtonId());
    }

    private static JSONObject a001(JSONObject order) throws Exception {
        return new JSONObject().put("pushCode", "A001").put("order", order);
    }

    private void push(JSONObject message) {
        context.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .putExtra("message_string", message.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        // Reads the body text the notification stores under EXTRA_TEXT.
        return notification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification the shadow NotificationManager holds for this id; each id keeps
        // only its latest notification.
        return shadowOf(manager).getNotification(id);
    }

    private static List<String> nos(List<Order> orders) {
        List<String> nos = new ArrayList<String>();
        for (Order order : orders) {
            nos.add(order.getNo());
        }
        return nos;
    }
}
