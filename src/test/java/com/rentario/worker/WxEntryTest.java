/*
 * Checks under Robolectric that WXEntryActivity shows one toast message for each share result.
 * Each case builds the intent that WeChat would return with a given error code. It passes that
 * intent, with the activity class, to Run.start. It then compares the latest toast text with the
 * expected message.
 */
package com.rentario.worker;

import android.content.Intent;
import android.os.Bundle;

import com.rentario.worker.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WxEntryTest {

    /** The intent the WeChat app sends back after a share, carrying the response with this code. */
    private static Intent fromWeChat(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // The response writes its fields, including the error code, into the extras bundle. The
        // intent then carries that bundle alongside the message keys added below.
        resp.toBundle(extras);
        String pkg = "com.tencent.mm";
        int sdk = 0x27000D00;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_content", "")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_checksum", a.a("", sdk, pkg));
    }

    // Each share result code shows its message
    @Test
    public void shareResultShowsMessage() {
        // Any code without a message of its own is expected to show the generic unknown-error
        // text; ERR_SENT_FAILED is the case here.
        Object[][] cases = {
                {BaseResp.ErrCode.ERR_OK, "分享成功"},
                {BaseResp.ErrCode.ERR_USER_CANCEL, "分享已取消"},
                {BaseResp.ErrCode.ERR_AUTH_DENIED, "分享被拒绝"},
                {BaseResp.ErrCode.ERR_UNSUPPORT, "不支持该操作"},
                {BaseResp.ErrCode.ERR_SENT_FAILED, "未知错误"}};
        for (Object[] c : cases) {
            // Each round must read the toast from its own launch, so the toasts are reset first;
            // otherwise a launch that showed no toast would still pass with the previous case's
            // text.
            ShadowToast.reset();
            Run.start(WXEntryActivity.class, fromWeChat((Integer) c[0]));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
