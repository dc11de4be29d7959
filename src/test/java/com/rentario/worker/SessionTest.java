/*
 * Robolectric tests of how the app ends a session that the server rejects, and of requests
 * attempted without a network. Each session test first reaches a rejected state.
 * assertSessionEnded then opens MainActivity and FAQActivity so that a token-carrying request goes
 * out, waits for the toast, and checks that the session, the stored token and every open screen
 * were cleared. The network test removes the active network from the shadow ConnectivityManager
 * and checks the toast with no progress dialog. It then restores the network and proves the
 * server's data was never changed.
 */
package com.rentario.worker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.rentario.worker.activity.ContactUsActivity;
import com.rentario.worker.activity.FAQActivity;
import com.rentario.worker.activity.MainActivity;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.model.Form;
import com.rentario.worker.model.Region;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.util.StringUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Rule
    public final Run.Server server = new Run.Server();
    /**
     * The Robolectric application, used for preferences, the content resolver and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens the main screen and the FAQ (a request with the session's token); waits for the toast. */
    private void assertSessionEnded(String message) throws Exception {
        MainActivity main = Run.start(MainActivity.class);
        FAQActivity faq = Run.start(FAQActivity.class);
        // The toast appears only after the FAQ request's reply is handled, so the looper is polled
        // rather than checked once.
        Run.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // A refused token must clear the in-memory session and the stored token, and finish every
        // open screen, not only the one whose request failed.
        assertFalse(WorkerApplication.getInstance().checkUserInfo());
        assertEquals("", PreferenceStore.getUserInfo(app).getToken());
        assertTrue(main.isFinishing());
        assertTrue(faq.isFinishing());
    }

    // A login of the same worker from another terminal ends this session (E-MOBILE-000015)
    @Test
    public void loginElsewhereEndsSession() throws Exception {
        Run.login("13800000001", "123456");
        // Changing ANDROID_ID makes the following call come from a different terminal id than the
        // earlier login.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-terminal");
        final AtomicBoolean replied = new AtomicBoolean();
        // This call sends the same account under the changed terminal id. The test only waits for
        // its reply before checking the first session.
        ApiRequests.submitLocation(app, "", "", "", "", "13800000001", "123456", 0, 0, new JsonResponseHandler() {
            @Override
            public void handleJson(String raw, JSONObject response) {
                replied.set(true);
            }
        });
        Run.until(replied::get);
        assertSessionEnded("账号在其他设备登录，请重新登录");
    }

    // A token the server does not know ends the session (E-MOBILE-000010)
    @Test
    public void unknownTokenEndsSession() throws Exception {
        // A session complete enough for checkUserInfo to accept locally, so that only the server's
        // answer can end it.
        Region region = new Region();
        region.setUserId("13800000001");
        region.setPassword(StringUtils.encrypt("123456"));
        region.setInterval(60);
        region.setToken("0123456789abcdef0123456789abcdef");
        region.setUserType("WORKER");
        WorkerApplication.getInstance().setUserInfo(region);
        // Saved to PreferenceStore as well, so checkUserInfo cannot fall back on a different
        // stored session.
        PreferenceStore.saveUserInfo(app, region);
        assertSessionEnded("账号认证信息过期，请重新登录");
    }

    // Without a network JSON and multipart requests show "暂无网络" and send nothing
    @Test
    public void noNetworkSendsNothing() throws Exception {
        Run.login("13800000001", "123456");
        // The latitude is recorded before the offline calls, to show afterwards that
        // reportLocation changed nothing.
        double latitude = server.get().getWorker("13800000001").getDouble("latitude");
        Activity screen = Run.start(ContactUsActivity.class);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        final AtomicBoolean replied = new AtomicBoolean();
        JsonResponseHandler handler = new JsonResponseHandler() {
            @Override
            public void handleJson(String raw, JSONObject response) {
                replied.set(true);
            }
        };
        // Cleared so that a dialog shown by either offline call would be caught by the assertNull
        // below.
        ShadowDialog.reset();
        ApiRequests.reportLocation(screen, 1.5, 2.5, handler);
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Form form = new Form();
        form.setUserId("13900000099");
        form.setPassword(StringUtils.encrypt("abc123"));
        form.setPhoto(new byte[]{1});
        // A multipart upload with a one-byte photo, checked the same way as the JSON request
        // above.
        ApiRequests.uploadWorkerRegistration(screen, form, Collections.singletonList("R01"), handler);
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(cm).setActiveNetworkInfo(network);
        // A reply to this request shows the server is reachable again. The unchanged latitude and
        // the absent worker then show that neither offline request reached it.
        ApiRequests.fetchNotices(screen, handler);
        Run.until(replied::get);
        // Doubles are compared with a tolerance of 1e-9.
        assertEquals(latitude, server.get().getWorker("13800000001").getDouble("latitude"), 1e-9);
        assertNull(server.get().getWorker("13900000099"));
    }
}
