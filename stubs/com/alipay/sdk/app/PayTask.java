package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's pay call (billing service; no Alipay app or server is reachable here).
 * It never takes a payment: every order string is answered as not paid (resultStatus 6001, cancelled).
 * Only a test may put its own answer in {@link #answer}.
 */
public class PayTask {

    /** Makes the answer for one order string. */
    public interface Answer {
        Map<String, String> pay(String orderInfo);
    }

    public static Answer answer = new Answer() {
        @Override
        public Map<String, String> pay(String orderInfo) {
            Map<String, String> result = new HashMap<String, String>();
            result.put("resultStatus", "6001");
            result.put("memo", "no Alipay on this device");
            result.put("result", "");
            return result;
        }
    };

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK's call: run it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return answer.pay(orderInfo);
    }
}
