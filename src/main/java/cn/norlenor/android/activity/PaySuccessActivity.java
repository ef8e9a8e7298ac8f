/*
 * Shows the payment-success screen; the FromFlag extra read at creation decides what result goes
 * back when OK is tapped.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.base.BaseActivity;

public class PaySuccessActivity extends BaseActivity {
	private static final String TAG = "PaySuccessActivity";
    /**
     * Defaults to 0 when the extra is absent, which takes the default branch in payEnd.
     */
    int fromFlag = 0; //2购买成功
    int orderId = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pay_success);
        fromFlag = getIntent().getIntExtra("FromFlag",0);
        orderId = getIntent().getIntExtra("OrderId", 0);

		findViewById(R.id.okButton).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				payEnd();
			}
		});
	}

    /**
     * Flag 1 returns a bare RESULT_OK and finishes with a slide animation; flag 2, sent by
     * OrderPayActivity.paySuccess, returns RESULT_OK with the OrderId extra; any other value just
     * closes.
     */
    private void payEnd(){
        switch (fromFlag){
            case 1:
                PaySuccessActivity.this.setResult(RESULT_OK);
                PaySuccessActivity.this.finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            case 2:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("OrderId",orderId);
                setResult(RESULT_OK,resultIntent);
                finishActivity(null);
                break;
            default:
                finishActivity(null);
                break;

        }

    }

	
}
