/*
 * Shows the payment-failure screen, whose OK button returns RESULT_OK and closes it.
 */
package cn.norlenor.android.activity;

import android.os.Bundle;
import android.view.View;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.base.BaseActivity;

public class PayFailActivity extends BaseActivity {
    private static final String TAG = "PayFailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_fail);
        findViewById(R.id.okButton).setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                payEnd();
            }
        });
    }

    /**
     * RESULT_OK is sent even though payment failed, so a caller only learns that the screen was
     * dismissed.
     */
    private void payEnd(){
        setResult(RESULT_OK);
        finishActivity(null);
    }


}
