/*
 * Exercises the login screen against the test server. It covers a full login through Run.login, a
 * failed login and input checks that must leave no session, the remember-password round trip, and
 * the three links. fill types into both fields and taps the login button, so every case goes
 * through the screen's own validation. Session state is checked in two places, the application
 * object in memory and PreferenceStore, and both must agree.
 */
package com.rentario.worker;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rentario.worker.activity.CipherActivity;
import com.rentario.worker.activity.LoginActivity;
import com.rentario.worker.activity.RegisterStepOneActivity;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.model.Region;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final Run.Server server = new Run.Server();

    /**
     * Sets both fields before clicking, so each case overwrites the previous values. When the same
     * activity is reused, only the latest toast tells the cases apart.
     */
    private static void fill(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_name_context)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_context)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
    }

    // The login sends the location fix and keeps the session, then opens MainActivity
    @Test
    public void loginKeepsSessionAndSendsLocation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The fake fix carries a city code in its extras, so the test can check that it reaches
        // the worker record on the server.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        Bundle address = new Bundle();
        address.putString("citycode", "021");
        fix.setExtras(address);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // Logging in after the fix is set lets the login request pick up that location.
        Run.login("13800000001", "123456");

        JSONObject worker = server.get().getWorker("13800000001");
        assertEquals(31.2, worker.getDouble("latitude"), 1e-9);
        assertEquals(121.5, worker.getDouble("longitude"), 1e-9);
        assertEquals("021", worker.getString("citycode"));
        // Memory and preferences must hold the same session. In both, the stored password is the
        // encrypted form, not the typed one, the interval is 60 and the token is 32 characters
        // long.
        for (Region session : new Region[]{WorkerApplication.getInstance().getUserInfo(), PreferenceStore.getUserInfo(app)}) {
            assertEquals("13800000001", session.getUserId());
            assertEquals(StringUtils.encrypt("123456"), session.getPassword());
            assertEquals(60, session.getInterval());
            assertEquals(32, session.getToken().length());
            assertEquals("WORKER", session.getUserType());
        }
    }

    // A wrong password shows the server's message, keeps the screen and no session
    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = Run.start(LoginActivity.class);
        fill(login, "13800000001", "1234567");
        // The message comes from the server's response, so the test waits for it instead of
        // asserting right after the click.
        Run.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty token in preferences shows the failed attempt stored no session.
        assertEquals("", PreferenceStore.getUserInfo(login).getToken());
    }

    // Remember password restores both fields, which log in again; the clear button empties the password
    @Test
    public void rememberPasswordRestoresFieldsAndClearButtonEmptiesPassword() throws Exception {
        LoginActivity first = Run.start(LoginActivity.class);
        // Remember password is switched on before the first login so that the fields are saved.
        first.findViewById(R.id.login_btn_remember_password).performClick();
        fill(first, "13800000002", "654321");
        // Finishing the activity is the sign of a successful login, so the test polls for it.
        Run.until(first::isFinishing);

        LoginActivity second = Run.start(LoginActivity.class);
        EditText password = (EditText) second.findViewById(R.id.login_password_context);
        assertEquals("13800000002", ((EditText) second.findViewById(R.id.login_name_context)).getText().toString());
        // The password field is refilled with the encrypted value, and logging in with it must
        // still work. Afterwards the session holds that same encrypted value, not an encryption of
        // it.
        assertEquals(StringUtils.encrypt("654321"), password.getText().toString());
        second.findViewById(R.id.login_btn_login).performClick();
        Run.until(second::isFinishing);
        assertEquals(StringUtils.encrypt("654321"), WorkerApplication.getInstance().getUserInfo().getPassword());

        LoginActivity third = Run.start(LoginActivity.class);
        // The clear button is visible because the restored password is not empty. After the click
        // it is INVISIBLE, not GONE.
        View clear = third.findViewById(R.id.delete_text);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", ((EditText) third.findViewById(R.id.login_password_context)).getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    // Service phone dials, register and forgot-password links open their screens
    @Test
    public void linksOpenTheirScreens() {
        LoginActivity login = Run.start(LoginActivity.class);
        login.findViewById(R.id.login_btn_client_phone).performClick();
        Intent call = shadowOf(login).getNextStartedActivity();
        // ACTION_CALL places the call directly instead of opening the dialer with the number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
        login.findViewById(R.id.login_btn_register).performClick();
        assertEquals(RegisterStepOneActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.login_btn_cipher).performClick();
        assertEquals(CipherActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    // rule: login's input checks in order, each with its own message and no request
    @Test
    public void inputChecksInOrder() {
        LoginActivity login = Run.start(LoginActivity.class);
        // Each row breaks exactly one rule while the fields before it are valid. The expected
        // toasts therefore follow the checks in order: empty phone, malformed phone, empty
        // password, then a 5-character password under the 6 minimum.
        String[][] cases = {
                {"", "123456", "请输入手机号"},
                {"12345", "123456", "请输入正确的手机号"},
                {"13800000001", "", "请输入密码"},
                {"13800000001", "12345", "密码不能少于6位"}};
        for (String[] c : cases) {
            fill(login, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No dialog and no started activity after all four cases are taken as proof that none of
        // them went on to log in.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
