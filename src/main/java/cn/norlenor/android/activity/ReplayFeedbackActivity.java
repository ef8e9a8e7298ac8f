/*
 * Lets the user reply to one feedback message. The message arrives as a serialized ChatVO extra,
 * with a ProductId extra. onCreate fills the header with the sender's nick, text and avatar, and
 * wires the submit and back buttons. submitReplay checks the typed text and sends it through
 * ProductManagerApi.submitFeedback with the product and message ids. On success it closes the
 * screen through goback(true), which sets RESULT_OK for the caller.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.ProductManagerApi;
import cn.norlenor.android.view.RoundedImageView;
import cn.norlenor.android.vo.ChatVO;
import cn.norlenor.android.vo.base.BaseVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class ReplayFeedbackActivity extends BaseActivity {
    private static final String TAG = "ReplayFeedbackActivity";

    private TextView userContent;
    private TextView userName;
    private Button okButton;
    private EditText pdcFeedback;
    private RoundedImageView userLogo;

    private ChatVO chatVO = null;
    /**
     * Read from the ProductId extra; stays 0 when the extra is absent and is sent as-is with the
     * reply.
     */
    private int productId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_replay_feedback);

        // Without a ChatVO there is nothing to reply to, so the screen closes at once and onCreate
        // returns before any view field is bound.
        if (getIntent().getSerializableExtra("ChatVO") == null) {
            goback(false);
            return;
        }

        chatVO = (ChatVO) getIntent().getSerializableExtra("ChatVO");
        productId = getIntent().getIntExtra("ProductId", 0);

        Log.e(TAG, "" + chatVO.debug());
        Log.e(TAG, "product_id" + productId);

        userLogo = (RoundedImageView) findViewById(R.id.userLogo);
        userName = (TextView) findViewById(R.id.fdNameTV);
        userContent = (TextView) findViewById(R.id.fdContentTV);
        pdcFeedback = (EditText) findViewById(R.id.pdcFeedback);
        okButton = (Button) findViewById(R.id.onSubmitFeedback);

        userName.setText(chatVO.getNick());
        userContent.setText(chatVO.getContent());

        // The avatar is loaded only for a non-empty image string; otherwise userLogo keeps what
        // the layout gives it. fit() with centerInside() scales the image to the view's bounds
        // without cropping.
        if (!"".equals(chatVO.getImage())) {
            Picasso.with(this).load(chatVO.getImage()).placeholder(R.drawable.detail_user_deflogo).fit().centerInside().into(userLogo);
        }

        okButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submitReplay();
            }
        });

        RelativeLayout back = (RelativeLayout) findViewById(R.id.backButton);
        back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                goback(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen in the static App.baseActivity field whenever it returns to the
        // front.
        App.baseActivity = this;
    }

    /**
     * With fbok true the caller receives RESULT_OK, meaning a reply was stored. With false no
     * result is set, so the caller gets Android's default cancelled result.
     */
    private void goback(boolean fbok) {
        if (fbok) {
            setResult(RESULT_OK);
        }
        finishActivity(null);
    }

    private void submitReplay() {
        // Trimmed, so input of only spaces counts as empty and is refused with a toast.
        final String sContent = pdcFeedback.getText().toString().trim();
        Log.e(TAG, "sContent: " + sContent);
        if ("".equals(sContent)) {
            showToast("回复内容不能为空！", Toast.LENGTH_LONG);
            return;
        } else {
            showWaittingDialog(new Runnable() {
                @Override
                public void run() {
                    // The reply carries both the product id and the ChatVO's id, tying it to this
                    // specific message.
                    ProductManagerApi.getInstence().submitFeedback(productId, chatVO.getId(), sContent, new ApiCallback() {
                        @Override
                        public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                            closeWaitingDialog(null);
                            createSuccessDialog("回复成功.", new Runnable() {
                                @Override
                                public void run() {
                                    goback(true);
                                }
                            });
                        }

                        @Override
                        public void onError(int resultCode, String msg) {
                            closeWaitingDialog(null);
                            // No runnable is passed, so the screen stays open with the typed text
                            // still in the field and the user can submit again.
                            createErrorDialog(msg, null);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
