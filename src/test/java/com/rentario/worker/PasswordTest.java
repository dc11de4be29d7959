/*
 * Tests the forgot-password screen (CipherActivity) and the change-password screen
 * (ChangePasswordActivity) against the test server rule. Fields are filled through Run.fill with
 * the CIPHER or CHANGE id arrays, so each case row gives the field values in array order and the
 * expected toast as its fourth element. Success is checked on the server by comparing the stored
 * password with StringUtils.encrypt of the plain text, and then by logging in with the new
 * password.
 */
package com.rentario.worker;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rentario.worker.activity.ChangePasswordActivity;
import com.rentario.worker.activity.ChangePasswordSuccessActivity;
import com.rentario.worker.activity.CipherActivity;
import com.rentario.worker.activity.LoginActivity;
import com.rentario.worker.activity.MoreActivity;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.model.Region;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.util.StringUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Rule
    public final Run.Server server = new Run.Server();

    /**
     * The order is phone, verification code, new password, matching columns 0 to 2 of the case
     * rows.
     */
    private static final int[] CIPHER = {R.id.cipher_password_context, R.id.cipher_password_context_2,
            R.id.cipher_password_context_3};
    /**
     * The order is old password, new password, confirmation.
     */
    private static final int[] CHANGE = {R.id.change_pwd_old_pwd_context, R.id.change_pwd_new_pwd_context,
            R.id.change_pwd_new_validate_pwd_context};

    /** Asks for a code for the phone and returns it once the server has issued it. */
    private static String requestCode(final CipherActivity cipher, String phone) throws Exception {
        // The code button turns disabled once the countdown starts, which is taken as the sign
        // that the server has answered. The code is then read from the activity's private
        // verifyCode field by reflection.
        Run.fill(cipher, new int[]{R.id.cipher_password_context}, phone);
        cipher.findViewById(R.id.validation_button).performClick();
        Run.until(() -> !cipher.findViewById(R.id.validation_button).isEnabled());
        return ReflectionHelpers.getField(cipher, "verifyCode");
    }

    /**
     * The toast is asserted right after each click without waiting, so every case here must be
     * rejected on the device without a server round trip.
     */
    private static void submit(CipherActivity cipher, String[][] cases) {
        for (String[] c : cases) {
            Run.fill(cipher, CIPHER, c);
            cipher.findViewById(R.id.submit_button).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    private static ChangePasswordActivity openChangePassword() {
        MoreActivity more = Run.start(MoreActivity.class);
        ((ListView) more.findViewById(R.id.more_list_view)).performItemClick(null, 9, 9);
        return Run.start(ChangePasswordActivity.class, shadowOf(more).getNextStartedActivity());
    }

    // The server issues a code, code and new password reset it there, back to login, the new password logs in
    @Test
    public void forgotPasswordResetsOnServer() throws Exception {
        LoginActivity login = Run.start(LoginActivity.class);
        login.findViewById(R.id.login_btn_cipher).performClick();
        final CipherActivity cipher = Run.start(CipherActivity.class, shadowOf(login).getNextStartedActivity());
        String code = requestCode(cipher, "13800000002");
        // The issued code must be exactly six digits.
        assertTrue(code.matches("\\d{6}"));
        Run.fill(cipher, CIPHER, "13800000002", code, "newpw88");
        cipher.findViewById(R.id.submit_button).performClick();
        // The screen finishing marks a completed reset, and its next started activity must be the
        // login screen.
        Run.until(cipher::isFinishing);

        assertEquals(LoginActivity.class.getName(), shadowOf(cipher).getNextStartedActivity().getComponent().getClassName());
        assertEquals(StringUtils.encrypt("newpw88"), server.get().getWorker("13800000002").getString("password"));
        Run.login("13800000002", "newpw88");
    }

    // More -> change password -> success -> back to More; the server then takes the new password
    @Test
    public void changePasswordFromMore() throws Exception {
        Run.login("13800000001", "123456");
        final ChangePasswordActivity change = openChangePassword();
        assertEquals("13800000001", ((TextView) change.findViewById(R.id.change_pwd_user_phone)).getText().toString());
        Run.fill(change, CHANGE, "123456", "abcdef1", "abcdef1");
        change.findViewById(R.id.change_pwd_btn_submit).performClick();
        // No toast is awaited here; the success screen being started is the signal that the server
        // accepted the change.
        Run.until(() -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals(StringUtils.encrypt("abcdef1"), server.get().getWorker("13800000001").getString("password"));

        ChangePasswordSuccessActivity success = Run.start(ChangePasswordSuccessActivity.class,
                shadowOf(change).getNextStartedActivity());
        assertEquals("13800000001", ((TextView) success.findViewById(R.id.change_pwd_success_user_phone)).getText().toString());
        success.findViewById(R.id.change_pwd_success_btn_ok).performClick();
        Intent back = shadowOf(success).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP must be set so returning to More removes the screens stacked
        // above it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(success.isFinishing());
        Run.login("13800000001", "abcdef1");
    }

    // Change password checks in order, then the server's refusal of a wrong old password is shown
    @Test
    public void changePasswordChecks() throws Exception {
        Run.login("13800000001", "123456");
        ChangePasswordActivity change = openChangePassword();
        // The cases run in the order the screen checks its fields, each leaving only one field
        // wrong. The expected toast therefore shows that earlier checks pass and this one catches
        // it.
        String[][] cases = {
                {"", "abcdef1", "abcdef1", "请输入原密码"},
                {"123456", "", "abcdef1", "请输入新密码"},
                {"123456", "abcde", "abcde", "新密码不能少于6位"},
                {"123456", "abcdef1", "", "请再次输入新密码"},
                {"123456", "abcdef1", "abcdef2", "两次输入的新密码不一致"}};
        for (String[] c : cases) {
            Run.fill(change, CHANGE, c);
            change.findViewById(R.id.change_pwd_btn_submit).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected cases may start another activity.
        assertNull(shadowOf(change).getNextStartedActivity());
        Run.fill(change, CHANGE, "654321", "abcdef1", "abcdef1");
        change.findViewById(R.id.change_pwd_btn_submit).performClick();
        // This check needs the server, so the test waits for the toast, and then confirms the
        // stored password is unchanged.
        Run.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(StringUtils.encrypt("123456"), server.get().getWorker("13800000001").getString("password"));
        // Empty user info is set in both the application and the preference store. The next submit
        // must then show its toast at once and finish the screen, and a second toast arrives
        // later.
        WorkerApplication.getInstance().setUserInfo(new Region());
        PreferenceStore.saveUserInfo(change, new Region());
        change.findViewById(R.id.change_pwd_btn_submit).performClick();
        assertEquals("离开时间过长，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        Run.until(() -> "账号认证信息过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    // A second tap before the code arrives keeps one countdown, one second a tick
    @Test
    public void repeatedCodeTapKeepsOneCountdown() throws Exception {
        CipherActivity cipher = Run.start(CipherActivity.class);
        Run.fill(cipher, new int[]{R.id.cipher_password_context}, "13800000002");
        Button button = (Button) cipher.findViewById(R.id.validation_button);
        button.performClick();
        // The second tap comes before the server has answered the first.
        button.performClick();
        // Waits until no dialog is still showing, then lets about 2.2 seconds pass. A second
        // countdown running alongside the first would push the shown number below the bound of 56.
        Run.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        long end = System.currentTimeMillis() + 2200;
        Run.until(() -> System.currentTimeMillis() > end);
        String left = button.getText().toString();
        assertTrue(left, Integer.parseInt(left.replace("秒后获取", "")) >= 56);
    }

    // Forgot password checks: phone for the code; then phone, code, new password and its length on submit
    @Test
    public void forgotPasswordChecks() throws Exception {
        CipherActivity cipher = Run.start(CipherActivity.class);
        // Both phone errors are caught on the code button, before any code is requested.
        String[][] requests = {{"", "请输入手机号"}, {"12345", "请输入正确的手机号"}};
        for (String[] c : requests) {
            Run.fill(cipher, new int[]{R.id.cipher_password_context}, c[0]);
            cipher.findViewById(R.id.validation_button).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Submitting before a code exists must still report the first empty or invalid field.
        submit(cipher, new String[][]{{"", "1", "newpw88", "请输入手机号"}, {"13800000002", "", "newpw88", "请输入验证码"}});
        String code = requestCode(cipher, "13800000002");
        // Prefixing "1" yields a seven-character value that cannot equal the issued code, so it is
        // always reported as wrong.
        submit(cipher, new String[][]{{"13800000002", "1" + code, "newpw88", "验证码错误"},
                {"13800000002", code, "", "请输入新密码"}, {"13800000002", code, "newpw", "新密码不能少于6位"}});
        assertNull(shadowOf(cipher).getNextStartedActivity());
        // After every rejected submit, the server still stores the worker's original password.
        assertEquals(StringUtils.encrypt("654321"), server.get().getWorker("13800000002").getString("password"));
    }
}
