/*
 * Shows a read-only summary of the product passed in the launching intent under the "ProductVO"
 * extra and lets the user post a text message about it. onCreate fills the views from that product
 * and wires the back and submit buttons. submitFeedback checks the text and sends it through
 * ProductManagerApi behind a waiting dialog. On success it closes the screen with RESULT_OK
 * through goback(true), so the caller can tell a posted message from a plain back press.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.ProductManagerApi;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.base.BaseVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class ProductFeedbackActivity extends BaseActivity {

    private static final String TAG = "ProductFbActivity";

    /**
     * Set once in onCreate from the intent; the click handlers that read it are wired only after
     * it is set, so they need no null check.
     */
    private ProductVO productVO = null;

    private ImageView pdcLogoIV, officalLogoIV;
    private TextView productNameTV, productSpecTV, productOlderTV, productSafeTV, priceTV;

    private EditText pdcFeedback;

    private Button onSubmitFeedback;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_product_feedback);

        // Without a product there is nothing to show or to attach feedback to, so the screen
        // closes with no result and returns before any view is touched.
        if (getIntent().getSerializableExtra("ProductVO") == null) {
            goback(false);
            return;
        }
        productVO = (ProductVO) getIntent().getSerializableExtra("ProductVO");

        RelativeLayout back = (RelativeLayout) findViewById(R.id.backButton);
        back.setOnClickListener(new NoDoubleClickListener() {
            @Override public void onNoDoubleClick(View v) {
                goback(false);
            }
        });

        pdcLogoIV = (ImageView) findViewById(R.id.pdcLogoIV);
        officalLogoIV = (ImageView) findViewById(R.id.officalLogoIV);
        productNameTV = (TextView) findViewById(R.id.productNameTV);
        productSpecTV = (TextView) findViewById(R.id.productSpecTV);
        productOlderTV = (TextView) findViewById(R.id.productOlderTV);
        productSafeTV = (TextView) findViewById(R.id.productSafeTV);
        priceTV = (TextView) findViewById(R.id.priceTV);

        pdcFeedback = (EditText) findViewById(R.id.pdcFeedback);

        productNameTV.setText(productVO.getType());
        productSpecTV.setText(productVO.getCapacity() + " " + productVO.getColor());
        productOlderTV.setText(productVO.getNew_pct());

        // An inspection value of exactly 1 shows the official badge; any other value hides it with
        // INVISIBLE, which keeps its layout space so the texts around it do not shift.
        if (productVO.getInspection() == 1) officalLogoIV.setVisibility(View.VISIBLE);
        else officalLogoIV.setVisibility(View.INVISIBLE);

        // The image is loaded only for a non-null, non-empty URL; otherwise the view keeps what
        // the layout gives it. fit() scales to the view's measured size and centerInside() keeps
        // the whole picture visible.
        if(productVO.getPic() != null && !"".equals(productVO.getPic())) {
            Picasso.with(this)
                    .load(productVO.getPic())
                    .placeholder(R.drawable.image_placeholder)
                    .fit()
                    .centerInside().into(pdcLogoIV);
        }

        priceTV.setText(productVO.getPrice());


        onSubmitFeedback = (Button) findViewById(R.id.onSubmitFeedback);
        onSubmitFeedback.setOnClickListener(new NoDoubleClickListener() {
            @Override public void onNoDoubleClick(View v) {
                submitFeedback();
            }
        });

    }

    @Override protected void onResume() {
        super.onResume();
        // Records this screen as App.baseActivity each time it comes back to the foreground, not
        // only when it is created.
        App.baseActivity = this;
    }

    /**
     * Only a true flag sets RESULT_OK first, so a back press and the missing-product case finish
     * with the default canceled result.
     */
    private void goback(boolean fbok) {
        if (fbok) setResult(RESULT_OK);
        finishActivity(null);
    }

    private void submitFeedback() {
        // Trimmed, so input made only of spaces or newlines counts as empty and gets a toast
        // instead of being sent.
        final String sContent = pdcFeedback.getText().toString().trim();
        Log.e(TAG, "sContent: " + sContent);
        if ("".equals(sContent)) {
            showToast("留言内容不能为空！", Toast.LENGTH_LONG);
        } else {
            // The request starts inside the waiting dialog's runnable, and both callbacks close
            // that dialog first. Success shows a confirmation whose action closes the screen with
            // RESULT_OK. An error shows the server message and keeps the screen open, so the text
            // can be edited and sent again.
            showWaittingDialog(new Runnable() {
                @Override public void run() {
                    ProductManagerApi.getInstence().submitFeedback(productVO.getId(), 0, sContent, new ApiCallback() {
                            @Override public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                                closeWaitingDialog(null);
                                createSuccessDialog("发表成功.", new Runnable() {
                                    @Override public void run() {
                                        goback(true);
                                    }
                                });

                            }

                            @Override public void onError(int resultCode, String msg) {
                                closeWaitingDialog(null);
                                createErrorDialog(msg, null);
                            }
                        });
                }
            });
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
