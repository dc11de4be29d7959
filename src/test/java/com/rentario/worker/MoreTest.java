/*
 * Covers the More screen and the screens it opens, each test starting from a fresh login. open
 * clicks a row of the More list by position and returns the intent that row started; the test then
 * hands that intent to Run.start, so the target screen gets exactly that intent. Rows 0, 10, 11
 * and 12 lead to the rules dialog, version update, contact us and FAQ, so these tests depend on
 * the list's order. Tests that wait on the server poll with Run.until, because its answers arrive
 * after the screen is shown.
 */
package com.rentario.worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentario.worker.activity.ContactUsActivity;
import com.rentario.worker.activity.FAQActivity;
import com.rentario.worker.activity.LoginActivity;
import com.rentario.worker.activity.MainActivity;
import com.rentario.worker.activity.MoreActivity;
import com.rentario.worker.activity.RegisterWaitingActivity;
import com.rentario.worker.activity.VersionUpdateActivity;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.util.PreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @Rule
    public final Run.Server server = new Run.Server();

    /**
     * Every test here needs a session, so the login runs before each one.
     */
    @Before
    public void setUp() throws Exception {
        Run.login("13800000001", "123456");
    }

    /** Taps More's row at position and returns the intent it starts. */
    private static Intent open(MoreActivity more, int position) {
        ((ListView) more.findViewById(R.id.more_list_view)).performItemClick(null, position, position);
        // The click passes a null row view and uses the position as the id as well, so the More
        // list's click handling is expected to rely on the position alone.
        return shadowOf(more).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The server's higher version is offered with its url
    @Test
    public void versionUpdateOffersServerVersion() throws Exception {
        // The current version shows at once, while the newer version's message arrives from the
        // server later, hence the wait.
        final VersionUpdateActivity version = Run.start(VersionUpdateActivity.class, open(Run.start(MoreActivity.class), 10));
        assertEquals("当前版本：1.0", text(version, R.id.version_update_current));
        Run.until(() -> "发现新版本".equals(text(version, R.id.version_update_message)));
        View update = version.findViewById(R.id.version_update_btn);
        assertEquals(View.VISIBLE, update.getVisibility());
        // The update button appears once the server reports a higher version. Tapping it opens the
        // download address with ACTION_VIEW.
        update.performClick();
        Intent download = shadowOf(version).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.example/worker-2.apk", download.getDataString());
    }

    // Contact us shows the service phone and dials it
    @Test
    public void contactUsDialsServicePhone() {
        ContactUsActivity contact = Run.start(ContactUsActivity.class, open(Run.start(MoreActivity.class), 11));
        assertEquals("400-000-0000", text(contact, R.id.contact_us_phone));
        contact.findViewById(R.id.contact_us_phone).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    // FAQ lists the server's entries in order
    @Test
    public void faqListsServerEntries() throws Exception {
        final FAQActivity faq = Run.start(FAQActivity.class, open(Run.start(MoreActivity.class), 12));
        // Waits until the text is non-empty. It then checks that entries are numbered from 1 and
        // separated by a blank line, with each answer on the line after its question.
        Run.until(() -> text(faq, R.id.faqText).length() > 0);
        String shown = text(faq, R.id.faqText);
        assertTrue(shown, shown.startsWith("1.如何接单？\n收到新订单后"));
        assertTrue(shown, shown.contains("\n\n2.忘记密码怎么办？\n在登录页点击"));
        assertTrue(shown, shown.contains("\n\n3.收入如何计算？\n已完成并确认收款"));
    }

    // The first row shows the rules dialog, closed only by its button
    @Test
    public void firstRowShowsRulesDialog() {
        // Row 0 starts no screen, so the test ignores the returned intent and reads the dialog the
        // row raised.
        open(Run.start(MoreActivity.class), 0);
        AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rules.isShowing());
        // Not cancelable, so the Back key or a touch outside the dialog cannot dismiss it.
        assertFalse(shadowOf(rules).isCancelable());
        rules.findViewById(R.id.imageButton).performClick();
        assertFalse(rules.isShowing());
    }

    // Logout clears the session in memory and preferences, unbinds location and closes the screens
    @Test
    public void logoutClearsSession() {
        // MainActivity is started first so it holds the location binding and is still open when
        // logout runs. Logout is expected to finish both screens and release that one binding.
        MainActivity main = Run.start(MainActivity.class);
        MoreActivity more = Run.start(MoreActivity.class);
        // The right navigation button performs the logout.
        more.findViewById(R.id.navigation_btn_right).performClick();
        assertFalse(WorkerApplication.getInstance().checkUserInfo());
        assertEquals("", PreferenceStore.getUserInfo(more).getToken());
        // Exactly one unbound connection: the location binding MainActivity made.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertTrue(main.isFinishing());
        assertTrue(more.isFinishing());
    }

    // RegisterWaitingActivity: opens when started; the title's left button and Back lead to login
    @Test
    public void registerWaitingLeadsToLogin() {
        RegisterWaitingActivity waiting = Run.start(RegisterWaitingActivity.class);
        assertEquals("注册", text(waiting, R.id.navigation_title));
        waiting.findViewById(R.id.navigation_btn_left).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(waiting.isFinishing());
        // A second instance tests the Back key path, since the first one has already finished.
        RegisterWaitingActivity again = Run.start(RegisterWaitingActivity.class);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent login = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Back reopens login with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above an
        // existing login in the task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
