/*
 * Entry point the WeChat SDK opens to report a payment result. Once the app id from Constants is
 * known, it shows a centered status text, builds an IWXAPI and lets it pass the launching intent
 * to onResp. onResp maps the SDK error code to one of the three WX_PAY_ codes, hands it to
 * App.wxPayListener and closes the screen.
 */
package cn.norlenor.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import cn.norlenor.android.App;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.pay.wx.Constants;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {

	private IWXAPI mApi;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Result codes passed to App.wxPayListener.wxPayFinished.
	 */
	public static final int WX_PAY_SUCCESS = 4400;
	public static final int WX_PAY_USER_CANCEL = 4401;
	public static final int WX_PAY_FAIL = 4402;
	private static final String TAG = "WXPayEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e(TAG, "********* goto WXPayEntryActivity");
		
		// Without an app id the activity closes before it creates the IWXAPI.
		if (Constants.wxAppId == null || "".equals(Constants.wxAppId)){
			finishActivity(null);
			return;
		}
		
		TextView tv = new TextView(this);
		tv.setText("正在支付...");
		tv.setGravity(Gravity.CENTER);
		setContentView(tv);

		mApi = WXAPIFactory.createWXAPI(this, Constants.wxAppId);
		mApi.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the latest delivery.
		setIntent(intent);
		mApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);
		if (App.wxPayListener == null){
			finishActivity(null);
			return;
		}
		// 5: pay response type
		if (resp.getType() == 5) {
			// errCode 0 maps to success, -2 to user cancel, and any other value to failure;
			// responses of other types leave the activity open.
			if (resp.errCode == 0) {
				App.wxPayListener.wxPayFinished(WX_PAY_SUCCESS);
				finishActivity(null);
				return;
			} else if (resp.errCode == -2) {
				App.wxPayListener.wxPayFinished(WX_PAY_USER_CANCEL);
				finishActivity(null);
			} else {
				App.wxPayListener.wxPayFinished(WX_PAY_FAIL);
				finishActivity(null);
			}
		}
	}
}
