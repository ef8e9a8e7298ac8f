/*
 * Launches a WeChat payment from a JSON parameter string. onPay reports a start to the listener,
 * fills a WxPayVO from the JSON, and checks that WeChat is installed, recent enough, and accepts
 * registration of the app id. It then copies the VO's fields into a PayReq and sends it. Each
 * failure before sending reports through onPayError with its own code string, from 100121 to
 * 100125, and returns; a successful send triggers no further callback here.
 */
package cn.norlenor.android.pay.wx;

import android.content.Context;
import android.util.Log;

import cn.norlenor.android.pay.inf.IPay;
import cn.norlenor.android.pay.inf.OnPayListener;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 */
public class WxPayTools implements IPay {

	public static final String TAG = "WxPayTools";

	private Context    mContext = null;
	/**
	 * Replaced with a fresh object on each onPay call and kept afterwards.
	 */
	private WxPayVO    wxPayVO;
	private OnPayListener onPayListener = null;

	/**
	 * onPay calls the listener without a null check, so oOnPayListener must be non-null.
	 */
	public WxPayTools(Context oContext, OnPayListener oOnPayListener) {
		mContext = oContext;
		onPayListener = oOnPayListener;
	}

	@Override
	public void onPay(String oParams, float oAmount) {
		try {

			// onPayStart fires before oParams is parsed, so a malformed JSON string reports a
			// start and then, from the catch below, an error.
			onPayListener.onPayStart();

			wxPayVO = new WxPayVO();

			JSONObject obj = new JSONObject(oParams);
			wxPayVO.create(obj);
			Log.e(TAG, "***** get WxPayVO");

			IWXAPI api = WXAPIFactory.createWXAPI(mContext, wxPayVO.getAppId(), false);
            if (!api.isWXAppInstalled()) {
            	onPayListener.onPayError("没有安装微信!", "100122", null);
            	return;
            }
            // 支付所需的最低微信API版本
            boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
            if (!isPaySupported) {
            	onPayListener.onPayError("微信版本太低，不支持!", "100123", null);
            	return;
            }

            if (! api.registerApp(wxPayVO.getAppId())) {
            	onPayListener.onPayError("注册失败", "100124", null);
            	return;
            }
            // Stored in a static field only after registration succeeds, so other classes reading
            // Constants.wxAppId see the last registered id; a failure before this point leaves the
            // previous value in place.
            Constants.wxAppId = wxPayVO.getAppId();

            PayReq req     = new PayReq();
            req.appId      = wxPayVO.getAppId();
            req.partnerId  = wxPayVO.getPartnerId();
            req.prepayId   = wxPayVO.getPrepayId();
            req.packageValue = wxPayVO.getPackageValue();
            req.nonceStr   = wxPayVO.getNoncestr();
            req.timeStamp  = wxPayVO.getTimestamp();
            req.sign       = wxPayVO.getSign();
            // A request sent gets its answer later through WXPayEntryActivity; one not sent is an error.
            boolean result = api.sendReq(req);

            Log.e(TAG, "*** send Req" + wxPayVO.toString());
            Log.e(TAG, "*** send Req result: " + result);
            if (!result) {
            	onPayListener.onPayError("发起支付失败", "100125", null);
            }

		} catch (JSONException e) {
			Log.e(TAG, "err: ", e);
			// Only JSON parse failures reach the listener from here, with code 100121 and the
			// exception as cause.
			onPayListener.onPayError("支付参数错误", "100121", e);
		} catch (Exception e) {
			// Any other exception is only logged, so the listener gets no error callback for it.
			Log.e(TAG, "err: ", e);
		}
	}
}
