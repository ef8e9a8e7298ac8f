/*
 * Lets the user send free-text feedback to the server. submit trims the text, rejects it when
 * empty or under ten characters, and otherwise shows a waiting dialog whose task calls
 * SystemManagerApi.submitSysFeedback. Each callback closes that dialog first; success shows a
 * dialog that then leaves the screen, and failure shows the server's error text.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.SystemManagerApi;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity {

    private static final String TAG = "FeedbackActivity";

    /**
     * Holds the feedback text; submit reads it only when the submit button is pressed.
     */
    private EditText contentET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feedback);

        RelativeLayout back = (RelativeLayout) findViewById(R.id.backButton);
        back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The back button and a confirmed success both leave through goBack, which
                // finishes without setting a result.
                goBack();
            }
        });

        contentET = (EditText) findViewById(R.id.editText);
        findViewById(R.id.onSubmitFeedback).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.baseActivity = this;
    }

    private void submit() {
        // Trimming first means text of only spaces counts as empty.
        final String content = contentET.getText().toString().trim();
        if ("".equals(content)) {
            showToast("内容为空.", Toast.LENGTH_LONG);
        } else if (content.length() < 10) {
            showToast("内容不得少于10个字.", Toast.LENGTH_LONG);
        } else {
            // The network call runs inside the waiting dialog's task, so the dialog is up before
            // the request starts.
            showWaittingDialog(new Runnable() {
                @Override
                public void run() {
                    SystemManagerApi.getInstence().submitSysFeedback(content, new ApiCallback() {
                        @Override
                        public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                            // The dialog is closed before a result dialog is built, in both
                            // callbacks.
                            closeWaitingDialog(null);
                            String msgs = msg;
                            // An empty server message is replaced by a default thank-you text; a
                            // non-empty one is shown as is.
                            if ("".equals(msgs))
                                msgs = "感谢您提出的宝贵意见.";
                            // The screen closes only after the user dismisses the success dialog.
                            createSuccessDialog(msgs, new Runnable() {
                                @Override
                                public void run() {
                                    goBack();
                                }
                            });
                        }

                        @Override
                        public void onError(int errorNo, String errorMsg) {
                            closeWaitingDialog(null);
                            // On failure the user stays on the screen with the text intact and can
                            // submit again.
                            createErrorDialog(errorMsg, null);
                        }
                    });
                }
            });
        }
    }

    private void goBack() {
        finishActivity(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
