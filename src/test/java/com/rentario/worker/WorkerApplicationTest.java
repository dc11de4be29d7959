/*
 * Robolectric tests of the shared state WorkerApplication holds: its activity stack, its four
 * order lists and their pruning by a periodic tick, and the user session restored from
 * PreferenceStore. Orders are built with serialNo set by reflection to a time some seconds in the
 * past, so each one sits at a chosen age relative to the timeout. The tests wait with Run.until
 * for isLoggedIn to turn true and then assert the pruned lists.
 */
package com.rentario.worker;

import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentario.worker.activity.LoginActivity;
import com.rentario.worker.activity.MainActivity;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.model.Order;
import com.rentario.worker.model.Region;
import com.rentario.worker.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorkerApplicationTest {

    /**
     * Robolectric builds a new application for each test, so the lists start empty every time.
     */
    private final WorkerApplication app = WorkerApplication.getInstance();

    // Activity stack, the minute tick prunes expired orders and rebinds push, image loader set up.
    @Test
    public void housekeeping() throws Exception {
        // Ten seconds old stays, while the 601-second order is old enough to be dropped.
        Order fresh = order("O2", 10);
        app.getNewOrders().addAll(Arrays.asList(order("O1", 601), fresh));
        LoginActivity login = Run.start(LoginActivity.class);
        MainActivity main = Run.start(MainActivity.class);
        // The top activity is the one started last. findActivity matches by simple class name.
        assertSame(main, app.getTopActivity());
        assertSame(login, app.findActivity("LoginActivity"));
        // clearActivities finishes every activity on the stack, not only the top one.
        app.clearActivities();
        assertTrue(login.isFinishing() && main.isFinishing());
        Run.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.isLoggedIn();
            }
        });
        assertEquals(Collections.singletonList(fresh), app.getNewOrders());
        Run.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once a push channel id has been saved to the default preferences.
                return !PreferenceManager.getDefaultSharedPreferences(app).getString("bind_channelId", "").isEmpty();
            }
        });
        assertTrue(ImageLoader.getInstance().isInited());
    }

    // Rule: the tick drops every order at or past the timeout from all four lists, adjacent ones too.
    @Test
    public void pruningBoundaries() throws Exception {
        // With a 120-second timeout, ages of 120 and over are dropped while 110 and 119 stay. D
        // and E have the same age and sit next to each other, and both must go.
        app.setTimeoutSeconds(120);
        Order kept = order("K", 110);
        app.getNewOrders().addAll(Arrays.asList(order("A", 120), order("B", 500), kept, order("C", 121)));
        app.getAcceptedOrders().addAll(Arrays.asList(order("D", 130), order("E", 130)));
        app.getDoingOrders().add(order("F", 119));
        app.getFinishedOrders().add(order("G", 200));
        Run.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.isLoggedIn();
            }
        });
        // Of A (120), B (500), kept (110) and C (121), only kept is under the timeout.
        assertEquals(Collections.singletonList(kept), app.getNewOrders());
        assertTrue(app.getAcceptedOrders().isEmpty());
        assertEquals(1, app.getDoingOrders().size());
        assertTrue(app.getFinishedOrders().isEmpty());
    }

    // Rule: checkUserInfo keeps a complete session, else reloads PreferenceStore's (five fields round trip), else fails.
    @Test
    public void checkUserInfo() {
        // An interval of 60 with every field set is complete, so the same object is kept, not a
        // reloaded copy.
        Region complete = region("13800000001", 60);
        app.setUserInfo(complete);
        assertTrue(app.checkUserInfo());
        assertSame(complete, app.getUserInfo());

        PreferenceStore.saveUserInfo(RuntimeEnvironment.getApplication(), region("13800000002", 30));
        // An interval of 0 makes the in-memory session incomplete, so checkUserInfo replaces it
        // with the stored one, whose five fields are compared below.
        app.setUserInfo(region("13800000001", 0));
        assertTrue(app.checkUserInfo());
        Region loaded = app.getUserInfo();
        assertEquals(Arrays.asList("13800000002", "WORKER", "pw-13800000002", "tk-13800000002", 30),
                Arrays.<Object>asList(loaded.getUserId(), loaded.getUserType(), loaded.getPassword(), loaded.getToken(),
                        loaded.getInterval()));

        // A stored interval of -1 is refused, just as an empty in-memory Region is.
        PreferenceStore.saveUserInfo(RuntimeEnvironment.getApplication(), region("13800000002", -1));
        app.setUserInfo(new Region());
        assertFalse(app.checkUserInfo());
        PreferenceStore.saveUserInfo(RuntimeEnvironment.getApplication(), new Region());
        // With both the memory and the store empty, there is nothing to restore.
        assertFalse(app.checkUserInfo());
    }

    private static Region region(String user, int interval) {
        Region region = new Region();
        region.setUserId(user);
        region.setUserType("WORKER");
        region.setPassword("pw-" + user);
        region.setToken("tk-" + user);
        region.setInterval(interval);
        return region;
    }

    private static Order order(String no, int secondsAgo) throws Exception {
        Order order = new Order(new JSONObject().put("no", no));
        // serialNo is a private field holding a millisecond timestamp. It is set directly so an
        // order can be given any age.
        Field serialNo = Order.class.getDeclaredField("serialNo");
        serialNo.setAccessible(true);
        // 1000L keeps the multiplication in long, so large ages cannot overflow int.
        serialNo.set(order, System.currentTimeMillis() - secondsAgo * 1000L);
        return order;
    }
}
