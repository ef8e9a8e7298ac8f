/*
 * Runs an Alipay payment: onPay reports the start, calls the Alipay SDK off the main thread with
 * the signed order, and then maps the returned resultStatus to one of three listener callbacks.
 * The activity and listener are fixed at construction and used from both threads.
 */
package cn.norlenor.android.pay.alipay;

import android.app.Activity;
import android.util.Log;

import cn.norlenor.android.pay.inf.IPay;
import cn.norlenor.android.pay.inf.OnPayListener;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付
 */
public class AlipayTools implements IPay {

    public static final String TAG = "AlipayTools";

    private Activity mActivity = null;
    private OnPayListener onPayListener = null;

    public AlipayTools(Activity oActivity, OnPayListener oOnPayListener) {
        mActivity = oActivity;
        onPayListener = oOnPayListener;
    }

    /**
     * oParams is the server's signed order string; oAmount is unused. The blocking SDK call runs
     * on a worker thread and the listener is called on the main thread.
     */
    @Override
    public void onPay(final String oParams, float oAmount) {
        // Called synchronously on the caller's thread, before the worker thread starts.
        onPayListener.onPayStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The second argument asks the SDK to show its own loading view while it works.
                final Map<String, String> result = new PayTask(mActivity).payV2(oParams, true);
                Log.e(TAG, "*** pay result: " + result);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }).start();
    }

    private void onResult(Map<String, String> result) {
        // 9000 支付成功, 8000 处理中(结果确认中), 其它为失败或取消
        String status = result.get("resultStatus");
        // A missing resultStatus key gives null here, which also ends in onPayError; for example
        // "6001" leads to onPayError(memo, "6001", null).
        if ("9000".equals(status)) {
            onPayListener.onPaySuccess();
        } else if ("8000".equals(status)) {
            onPayListener.onPayWaiting();
        } else {
            onPayListener.onPayError(result.get("memo"), status, null);
        }
    }
}
