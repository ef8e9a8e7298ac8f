/*
 * Resets an account password after proving ownership of a phone number with an SMS code.
 * getSmsVerityCode records the number in verityTel, starts a 60-second countdown and asks SMSSDK
 * to send a code; submit validates the form and asks SMSSDK to check the typed code for verityTel.
 * The EventHandler registered in onCreate receives the results, and a passed check is posted to
 * mHander as 2001, which calls submitInfo to send the new password through AccountManagerApi. The
 * countdown Runnable, mHander and the SDK callback share iSec, bGetVerity, bSmsSuccess and the
 * button views; onDestroy unregisters the handler.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.vo.base.BaseVO;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 找回密码
 *
 */
public class ForgotPsdActivity extends BaseActivity {

    private static final String TAG = "ForgotPsdActivity";
    private static final String SMS_AppKey = "YOUR_SMS_APP_KEY";
    private static final String SMS_AppSecret = "YOUR_SMS_APP_SECRET";
    private Button btn_login;
    private EditText unameET, psdET, verityET, repsdET;
    private RelativeLayout verityBtn;
    private ProgressBar vpb;
    private TextView secTV, txtTV;
    /**
     * True from a code request until the countdown ends; while set, further requests are ignored.
     */
    private boolean bGetVerity = false;
    /**
     * Set when the SDK reports a code was sent, so a later error is read as a wrong code rather
     * than a failed send.
     */
    private boolean bSmsSuccess = false;
    /**
     * Seconds left in the countdown, lowered once per second by timeRunnalbe and shown in secTV.
     */
    private int iSec = 0;
    /**
     * The number a code was last requested for; verification and the reset both use it, not the
     * current field text.
     */
    private String verityTel = "";
    private EventHandler eh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forgot_password);
        // The SDK and its event handler are set up before any button can request or check a code.
        initSMSSDK();

        RelativeLayout back = (RelativeLayout) findViewById(R.id.backButton);
        back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                goBack(false);
            }
        });
        unameET = (EditText) findViewById(R.id.telET);
        psdET = (EditText) findViewById(R.id.passwordET);
        verityET = (EditText) findViewById(R.id.verityET);
        repsdET = (EditText) findViewById(R.id.repsdET);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submit();
            }
        });
        verityBtn = (RelativeLayout) findViewById(R.id.verityBtn);
        // This button uses a plain listener; repeated requests are instead blocked by bGetVerity
        // and by making the button unclickable.
        verityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSmsVerityCode();
            }
        });
        vpb = (ProgressBar) findViewById(R.id.vpb);
        secTV = (TextView) findViewById(R.id.secTV);
        txtTV = (TextView) findViewById(R.id.txtTV);
        // Initial state: only the prompt text shows, the progress bar and seconds label stay
        // hidden until a code is requested.
        vpb.setVisibility(View.INVISIBLE);
        secTV.setVisibility(View.INVISIBLE);
        txtTV.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.baseActivity = this;
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops SDK results from reaching this activity's handler after it is
        // destroyed.
        SMSSDK.unregisterEventHandler(eh);
        super.onDestroy();
    }

    private void submit() {
        String tel = unameET.getText().toString().trim();
        String verity = verityET.getText().toString().trim();
        String psd = psdET.getText().toString().trim();
        String repsd = repsdET.getText().toString().trim();
        // Checks run in order and stop at the first failure: phone, code, password, then that both
        // password fields match.
        if ("".equals(tel)) {
            showToast("手机号为空。", Toast.LENGTH_LONG);
        } else if ("".equals(verity)) {
            showToast("请填写验证码.", Toast.LENGTH_LONG);
        } else if ("".equals(psd)) {
            showToast("密码为空。", Toast.LENGTH_LONG);
        } else if (!psd.equals(repsd)) {
            showToast("两次密码不一致。", Toast.LENGTH_LONG);
        } else {
            // The field must still hold the number the code was sent to; editing it after
            // requesting a code fails here before the SDK is asked.
            if (!tel.equals(verityTel)) {
                showToast("验证失败，手机号不符。", Toast.LENGTH_LONG);
            } else {
                showWaittingDialog(new Runnable() {
                    @Override
                    public void run() {
                        // Only asks the SDK to check the code; the result arrives later in the
                        // EventHandler, and the waiting dialog stays open until then.
                        SMSSDK.submitVerificationCode("86", verityTel, verity);
                    }
                });
            }
        }
    }

    /**
     * Called only from mHander's 2001 case, which the SDK callback sends after the code is
     * verified.
     */
    private void submitInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The account name sent is the verified number, not the current field text.
        params.put("uname", verityTel);
        params.put("password", psdET.getText().toString().trim());
        AccountManagerApi.getInstence().doResetPassword(params, new ApiCallback() {
            @Override
            public void onSuccess(LinkedList<BaseVO> mList, String access_token) {
                closeWaitingDialog(null);
                // In this call the second callback argument carries the new access token, which is
                // stored app-wide.
                App.access_token = access_token;
                createSuccessDialog("密码重置成功!", new Runnable() {
                    @Override
                    public void run() {
                        // Passing true sets RESULT_OK before finishing, which the caller can test
                        // in onActivityResult.
                        goBack(true);
                    }
                });
            }

            @Override
            public void onError(int errorNo, String errorMsg) {
                closeWaitingDialog(null);
                createErrorDialog(errorMsg, null);
            }
        });
    }

    private void goBack(boolean needBack) {
        // Only a finished reset reports RESULT_OK; the back button leaves with no result set.
        if (needBack)
            setResult(RESULT_OK);
        finishActivity(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获得短信验证码
     */
    private void getSmsVerityCode() {
        String tel = unameET.getText().toString().trim();
        if ("".equals(tel)) {
            showToast("请填写手机号.", Toast.LENGTH_LONG);
        } else if (tel.length() < 11) {
            showToast("手机号不正确.", Toast.LENGTH_LONG);
        } else {
            if (!bGetVerity) {
                // Starts the countdown at 60, locks the button and swaps the prompt for the
                // seconds label and progress bar.
                iSec = 60;
                bGetVerity = true;
                bSmsSuccess = false;
                verityBtn.setBackgroundResource(R.drawable.lock_veritycode);
                verityBtn.setClickable(false);
                secTV.setVisibility(View.VISIBLE);
                vpb.setVisibility(View.VISIBLE);
                txtTV.setVisibility(View.INVISIBLE);
                secTV.setText(iSec + "秒");
                // The first tick runs one second later and shows 59.
                mHander.postDelayed(timeRunnalbe, 1000);
                verityTel = tel;
                // verityTel is set before the request, so a result for this number can be matched
                // in submit.
                getSMS(tel);
            }
        }
    }

    /**
     * Each run lowers iSec and either asks the handler to show the new value and reschedules
     * itself, or ends the countdown. From 60, ticks show 59 down to 1; the sixtieth run drops iSec
     * to 0 and sends 1002.
     */
    private Runnable timeRunnalbe = new Runnable() {
        @Override
        public void run() {
            iSec--;
            if (iSec > 0) {
                mHander.sendEmptyMessage(1001);
                mHander.postDelayed(this, 1000);
            } else {
                mHander.sendEmptyMessage(1002);
                mHander.removeCallbacks(this);
            }
        }
    };

    /**
     * Created as a field of the activity, it runs its messages on the thread that created the
     * activity, so view updates and submitInfo run there.
     */
    final Handler mHander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1001:
                    secTV.setText(iSec + "秒");
                    break;
                case 1002:
                    // 1002 undoes getSmsVerityCode's setup: clears the request flag, unlocks the
                    // button and restores the prompt text.
                    bGetVerity = false;
                    verityBtn.setBackgroundResource(R.drawable.got_veritycode);
                    verityBtn.setClickable(true);
                    secTV.setVisibility(View.INVISIBLE);
                    vpb.setVisibility(View.INVISIBLE);
                    txtTV.setVisibility(View.VISIBLE);
                    break;
                case 2001:
                    // 2001 marks a verified code and starts the password reset.
                    submitInfo();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initSMSSDK() {
        SMSSDK.initSDK(this, SMS_AppKey, SMS_AppSecret);
        eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // On success data is a HashMap of country and phone for a verified code, and a
                // Boolean for a sent code.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                        String country = (String) phoneMap.get("country");
                        String phone = (String) phoneMap.get("phone");
                        Log.e(TAG, "********* 验证码已验证通过: phone: " + phone + ", country: " + country);
                        // The reset goes through mHander rather than being called here, so
                        // submitInfo runs on the handler's thread.
                        mHander.sendEmptyMessage(2001);
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        boolean smart = (Boolean) data;
                        Log.e(TAG, "********* 短信已下发: normal: " + smart);
                        // Recording the send lets a later failure be reported as a code mismatch.
                        bSmsSuccess = true;
                    }
                } else {
                    // On failure the SDK passes the error as a Throwable in data.
                    Throwable throwable = (Throwable) data;
                    Log.e(TAG, "err:" + throwable.getLocalizedMessage(), throwable);
                    closeWaitingDialog(null);
                    // Once a code has been sent, any error is shown as a number and code mismatch;
                    // a failed send instead stops the countdown early.
                    if (bSmsSuccess)
                        createErrorDialog("手机号与验证码不符.", null);
                    else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        // No code went out: the countdown ends so one can be asked for again.
                        mHander.removeCallbacks(timeRunnalbe);
                        mHander.sendEmptyMessage(1002);
                        createErrorDialog("验证码发送失败.", null);
                    }
                }
            }
        };
        SMSSDK.registerEventHandler(eh);
    }

    private void getSMS(String tel) {
        // The code is requested for the same country code "86" that submit passes when verifying.
        SMSSDK.getVerificationCode("86", tel);
        Log.e(TAG, "********* 获取短信验证 ********** tel: " + tel);
    }
}
