/*
 * Checks the location reporting service against the test server and Robolectric's fake
 * LocationManager. fix replaces the GPS last known location, and broadcastLatitudes reads back, in
 * order, every change-location broadcast the app has sent. The first test binds the service
 * through the intent MainActivity starts and moves the looper on by the login interval. The second
 * test binds with its own intent and no login.
 */
package com.rentario.worker;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.rentario.worker.activity.MainActivity;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.service.UpdateLocationService;
import com.rentario.worker.util.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Rule
    public final Run.Server server = new Run.Server();

    /**
     * The application context, whose LocationManager shadow fix writes to and whose broadcasts are
     * read back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // Every fix of the service bound by MainActivity is broadcast, kept and reported to the server,
    // and the session token of the reports stays out of the log.
    @Test
    public void fixesBroadcastAndReported() throws Exception {
        Run.login("13800000001", "123456");
        ShadowLog.clear();
        // The fix is set before MainActivity starts, so the very first report already carries
        // 31.2.
        fix(31.2, 121.5);
        MainActivity main = Run.start(MainActivity.class);
        // Builds the service from the exact intent MainActivity asked to start, so it gets the
        // user type and interval set at login.
        Robolectric.buildService(UpdateLocationService.class, shadowOf(main).getNextStartedService()).create().bind();
        Run.until(() -> server.get().getWorker("13800000001").optDouble("latitude") == 31.2);
        assertEquals(121.5, server.get().getWorker("13800000001").getDouble("longitude"), 0);
        assertEquals(31.2, PreferenceStore.getLocation(context).latitude, 1e-4);

        fix(30.5, 114.3);
        // Moving on 60 s, the interval set at login, lets the next periodic report pick up the new
        // fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Run.until(() -> server.get().getWorker("13800000001").optDouble("latitude") == 30.5);
        assertEquals("[31.2, 30.5]", broadcastLatitudes().toString());
        // Every log message is checked against the live token, so logging it anywhere during the
        // reports fails the test.
        String token = WorkerApplication.getInstance().getUserInfo().getToken();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }
    }

    // Rule: no fix sends nothing; interval 0 falls back to 300 s for a WORKER.
    @Test
    public void noFixAndDefaultInterval() {
        // Interval 0 with user type WORKER; the test expects the period to become 300 s.
        Intent bind = new Intent(context, UpdateLocationService.class).putExtra("userType", "WORKER").putExtra("interval", 0);
        Robolectric.buildService(UpdateLocationService.class, bind).create().bind();
        // Idling before any fix exists covers the empty case: a missing location must lead to no
        // broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        fix(31.2, 121.5);
        // At 299 s nothing has gone out. One more second, 300 s in total, brings exactly one
        // broadcast carrying the new fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        assertTrue(broadcastLatitudes().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[31.2]", broadcastLatitudes().toString());
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Latitude defaults to 0 when an intent lacks geoLat, and such an intent would show up as 0.0
     * in the list.
     */
    private List<Double> broadcastLatitudes() {
        List<Double> latitudes = new ArrayList<Double>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("BROADCAST_ACTION_CHANGE_LOCATION".equals(intent.getAction())) {
                latitudes.add(intent.getDoubleExtra("geoLat", 0));
            }
        }
        return latitudes;
    }
}
