/*
 * Receives results that the WeChat SDK sends back and shows each one as a long toast. onCreate
 * creates the API object and passes the launching intent to it, with this activity as the handler,
 * so the SDK calls onReq or onResp. Incoming requests are ignored.
 */
package com.rentario.worker.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.rentario.worker.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		
		// Each of the four listed error codes has its own message. Every other code shows the
		// unknown message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			result = R.string.errcode_unsupported;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
}
