/*
 * Robolectric tests of the three-screen worker registration, run against the stub server. Each
 * step's activity is started by hand from the intent the previous step queued. Fields are typed
 * through Run.fill with the STEP1 and STEP2 id arrays, then the next button is clicked, and a
 * failed check is read back as the latest toast. The full run ends by checking the worker record
 * the server stored and by logging in with the new account. The step tests assert that no next
 * screen was started and that nothing reached the server.
 */
package com.rentario.worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;

import com.rentario.worker.activity.LoginActivity;
import com.rentario.worker.activity.RegisterStepOneActivity;
import com.rentario.worker.activity.RegisterStepThreeActivity;
import com.rentario.worker.activity.RegisterStepTwoActivity;
import com.rentario.worker.model.Form;
import com.rentario.worker.util.StringUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Each test gets its own stub server, with the app pointed at it before any activity starts.
     * JUnit requires rule fields to be public.
     */
    @Rule
    public final Run.Server server = new Run.Server();

    /**
     * Ids in the order in which Run.fill and each validation row supply values. A step one row has
     * a sixth entry, its expected toast, which fill never reads because it loops over these five
     * ids only.
     */
    private static final int[] STEP1 = {R.id.register_step1_name_context, R.id.register_step1_account_context,
            R.id.register_step1_password_context, R.id.register_step1_password_alternate_context,
            R.id.register_step1_refereeWorker_phone_context};
    /**
     * Six ids, so a step two row keeps its expected toast in the seventh slot, out of fill's
     * reach.
     */
    private static final int[] STEP2 = {R.id.register_step2_work_year_context, R.id.register_step2_id_card_context,
            R.id.register_step2_other_phone_context, R.id.register_step2_active_area_context,
            R.id.register_step2_native_place_context, R.id.register_step2_address_context};

    /** Album pick, then the crop's bitmap handed back in "data". */
    private static void avatar(RegisterStepOneActivity one) {
        // Item 0 of the chooser dialog is taken as the album choice, so the activity starts an
        // album intent, which is answered with a content Uri.
        one.findViewById(R.id.register_step1_btn_header).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent album = shadowOf(one).getNextStartedActivity();
        shadowOf(one).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        // The Uri result makes the activity start a crop request. Answering that with a 300x300
        // bitmap under "data" sets the avatar that step one insists on.
        Intent crop = shadowOf(one).getNextStartedActivity();
        shadowOf(one).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
    }

    /** Opens a trade dialog, ticks the item at index (none if negative), confirms; returns the items offered. */
    private static String pick(Activity three, int button, int index) {
        three.findViewById(button).performClick();
        // This is taken to be the dialog the click just opened, so no other dialog may be pending
        // when pick is called.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        StringBuilder names = new StringBuilder();
        // The offered items are joined with commas, e.g. three trades give "a,b,c", which is the
        // string the callers compare.
        for (int i = 0; i < items.getCount(); i++) {
            names.append(i > 0 ? "," : "").append(items.getItem(i));
        }
        // A negative index confirms with nothing ticked, so the button text and the selection stay
        // as they were.
        if (index >= 0) {
            shadowOf(dialog).clickOnItem(index);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirm click posted before the caller reads the button or
        // clicks next.
        shadowOf(Looper.getMainLooper()).idle();
        return names.toString();
    }

    private static RegisterStepThreeActivity stepThree(Intent intent) throws Exception {
        RegisterStepThreeActivity three = Run.start(RegisterStepThreeActivity.class, intent);
        // Step three loads the trades from the server behind a progress dialog. Once that dialog
        // is gone, the lists that pick offers are filled.
        Run.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return three;
    }

    /**
     * A Form with only the user id set, which is enough to start steps two and three directly,
     * without step one.
     */
    private static Intent form(String userId) {
        Form form = new Form();
        form.setUserId(userId);
        return new Intent().putExtra("REGISTER_REQUEST_ENTITY", form);
    }

    // Three steps, trades from the server, the upload creates the worker, who then logs in
    @Test
    public void registerCreatesWorkerWhoCanLogIn() throws Exception {
        RegisterStepOneActivity one = Run.start(RegisterStepOneActivity.class);
        avatar(one);
        Run.fill(one, STEP1, "赵师傅", "13900000099", "abc123", "abc123", "13800000001");
        one.findViewById(R.id.register_step1_btn_next).performClick();

        // Each step is started from the intent the previous one queued, so the Form built so far
        // travels in its extras.
        RegisterStepTwoActivity two = Run.start(RegisterStepTwoActivity.class, shadowOf(one).getNextStartedActivity());
        Run.fill(two, STEP2, "5", "11010119900101100X", "010-62345678", "朝阳区", "河北保定", "北京市朝阳区望京");
        two.findViewById(R.id.register_step2_btn_next).performClick();

        final RegisterStepThreeActivity three = stepThree(shadowOf(two).getNextStartedActivity());
        // Ticking index 0 here and index 1 in the fourth list gives the two item numbers the
        // server later stores.
        assertEquals("水管维修,电路维修,门窗维修,墙面修补", pick(three, R.id.register_step3_skill1_btn, 0));
        assertEquals("灯具安装,卫浴安装,家电安装", pick(three, R.id.register_step3_skill2_btn, -1));
        assertEquals("空调清洗,油烟机清洗,管道疏通", pick(three, R.id.register_step3_skill3_btn, -1));
        assertEquals("开锁换锁,家具组装", pick(three, R.id.register_step3_skill4_btn, 1));
        // After a pick, the button shows the chosen trade in place of its default label.
        assertEquals("水管维修", ((Button) three.findViewById(R.id.register_step3_skill1_btn)).getText().toString());
        Run.fill(three, new int[]{R.id.register_step3_work_experience_context}, "八年水电经验");
        three.findViewById(R.id.register_step3_btn_next).performClick();
        // The upload is asynchronous. The screen finishes only after the reply is handled, so the
        // looper is polled until then.
        Run.until(three::isFinishing);

        Intent back = shadowOf(three).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP means the registration screens stacked above LoginActivity are removed rather
        // than kept behind it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        JSONObject worker = server.get().getWorker("13900000099");
        assertEquals("赵师傅", worker.getString("name"));
        // The server keeps the digest that StringUtils.encrypt produces, not the typed password.
        assertEquals(StringUtils.encrypt("abc123"), worker.getString("password"));
        assertEquals("13800000001", worker.getString("refereeWorker"));
        // The work-years text "5" arrives as a number under yos.
        assertEquals(5, worker.getInt("yos"));
        assertEquals("11010119900101100X|010-62345678|朝阳区|河北保定|北京市朝阳区望京|八年水电经验",
                worker.getString("idno") + "|" + worker.getString("phoneNo") + "|" + worker.getString("area") + "|"
                        + worker.getString("nativePlace") + "|" + worker.getString("address") + "|" + worker.getString("resume"));
        // The ticked items come back as item numbers, in the order of the lists they were picked
        // from.
        assertEquals("[\"R01\",\"O02\"]", worker.getJSONArray("itemNos").toString());
        assertEquals("worker-13900000099.png", worker.getString("photo"));
        // Logging in with the typed password proves that the stored digest matches what the login
        // screen sends.
        Run.login("13900000099", "abc123");
    }

    // step one: avatar, name, phone, password, confirmation and referee checked in order
    @Test
    public void stepOneChecks() {
        RegisterStepOneActivity one = Run.start(RegisterStepOneActivity.class);
        // Every text field is valid here, so the avatar toast shows that the avatar is checked
        // before any field.
        Run.fill(one, STEP1, "赵师傅", "13900000099", "abc123", "abc123", "");
        one.findViewById(R.id.register_step1_btn_next).performClick();
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
        avatar(one);
        // Each row breaks exactly one rule while every earlier field stays valid, so each toast
        // also proves the order of the checks. An empty referee passes, but "12345" is refused.
        String[][] cases = {
                {"", "13900000099", "abc123", "abc123", "", "请输入姓名"},
                {"赵师傅", "", "abc123", "abc123", "", "请输入手机号"},
                {"赵师傅", "12345", "abc123", "abc123", "", "请输入正确的手机号"},
                {"赵师傅", "13900000099", "", "abc123", "", "请输入密码"},
                {"赵师傅", "13900000099", "abc12", "abc12", "", "密码不能少于6位"},
                {"赵师傅", "13900000099", "abc123", "", "", "请再次输入密码"},
                {"赵师傅", "13900000099", "abc123", "abc124", "", "两次输入的密码不一致"},
                {"赵师傅", "13900000099", "abc123", "abc123", "12345", "请输入正确的推荐人电话"}};
        for (String[] c : cases) {
            Run.fill(one, STEP1, c);
            one.findViewById(R.id.register_step1_btn_next).performClick();
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        // No row let the activity move on, so no step two intent was ever queued.
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    // step two: work years, ID number (IdCardUtil, lowercase x accepted), other phone, native place, address
    @Test
    public void stepTwoChecks() {
        RegisterStepTwoActivity two = Run.start(RegisterStepTwoActivity.class, form("13900000099"));
        // Rows fill the fields left to right and stop at the first faulty one. The fourth row
        // fails on its check digit, while the later rows use a number ending in lowercase x, which
        // passes. An empty other phone passes, and an empty active area is not reported before
        // native place and address.
        String[][] cases = {
                {"", "", "", "", "", "", "请输入工作年限"},
                {"41", "", "", "", "", "", "工作年限不能超过40年"},
                {"5", "", "", "", "", "", "请输入身份证号"},
                {"5", "110101198001010019", "", "", "", "", "身份证校验码错误，不是有效的身份证号码"},
                {"5", "11010119900101100x", "12345", "", "", "", "请输入正确的其他联系电话"},
                {"5", "11010119900101100x", "", "", "", "", "请输入籍贯"},
                {"5", "11010119900101100x", "", "", "河北保定", "", "请输入详细地址"}};
        for (String[] c : cases) {
            Run.fill(two, STEP2, c);
            two.findViewById(R.id.register_step2_btn_next).performClick();
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
        }
        // No row passed validation, so step three was never started.
        assertNull(shadowOf(two).getNextStartedActivity());
    }

    // step three: no trade ticked, or the ticks reset, is refused and nothing is uploaded
    @Test
    public void stepThreeNeedsATrade() throws Exception {
        // Started with a bare Form, so nothing from the earlier steps is set.
        RegisterStepThreeActivity three = stepThree(form("13900000099"));
        three.findViewById(R.id.register_step3_btn_next).performClick();
        assertEquals("请选择擅长工种", ShadowToast.getTextOfLatestToast());
        pick(three, R.id.register_step3_skill1_btn, 0);
        // Reset clears the tick made just above. The toast is then reset so that the next
        // assertion cannot pass on the earlier, identical message.
        three.findViewById(R.id.register_step3_btn_reset).performClick();
        ShadowToast.reset();
        three.findViewById(R.id.register_step3_btn_next).performClick();
        assertEquals("请选择擅长工种", ShadowToast.getTextOfLatestToast());
        // The screen is still open and no worker exists, so the refusal happens before any upload.
        assertFalse(three.isFinishing());
        assertNull(server.get().getWorker("13900000099"));
    }
}
