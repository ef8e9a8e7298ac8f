/*
 * Runs the phone registration form: a tap on the code button checks the number, starts a 60-second
 * countdown and asks SMSSDK to send a code, and the register button checks the form and submits
 * that code back to SMSSDK. SMSSDK answers through the EventHandler eh, which posts message 2001
 * to mHander when verification succeeds, and mHander then calls submitRegInfo to create the
 * account through AccountManagerApi. timeRunnalbe and mHander share iSec and bGetVerity to drive
 * the countdown and unlock the button. A code must be requested first, because register only goes
 * on when the typed number equals verityTel.
 */
package cn.norlenor.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.AgreementActivity;
import cn.norlenor.android.activity.LoginActivity;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.base.BaseFragment;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.vo.base.BaseVO;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.util.HashMap;
import java.util.LinkedList;

public class RegistarFragment extends BaseFragment {
    private static final String TAG = "RegistarFragment";
    /**
     * One shared instance, created on the first getInstance call and returned by every later call.
     */
    private static RegistarFragment fragment = null;
    private LoginActivity mParent;
    private Button btn_login;
    private TextView agreementTV, secTV, txtTV;
    private EditText unameET, psdET, repsdET, verityET;
    private CheckBox checkBox;
    private RelativeLayout verityBtn;
    private ProgressBar vpb;
    /**
     * True from a code request until the countdown reaches zero; while set, further code requests
     * are ignored.
     */
    private boolean bGetVerity = false;
    /**
     * Set once SMSSDK reports the code as sent; a failed verification shows the mismatch dialog
     * only when this is true.
     */
    private boolean bSmsSuccess = false;
    /**
     * Seconds left in the countdown, shown in secTV.
     */
    private int iSec = 0;
    /**
     * Number the last code was requested for; until a request is made it matches no non-empty
     * number, so register refuses.
     */
    private String verityTel = "";
    /**
     * Registered in initSMSSDK and unregistered in onDestroyView, so each created view has its own
     * handler for its lifetime.
     */
    private EventHandler eh;

    /**
     * Creates the instance only once but rebinds the parent on every call, so registerSuccess and
     * switchActivity reach the LoginActivity that asked last.
     */
    public static final RegistarFragment getInstance(LoginActivity mParent) {
        if (fragment == null) {
            fragment = new RegistarFragment();
        }
        fragment.setmParent(mParent);
        return fragment;
    }

    public void setmParent(LoginActivity mParent) {
        this.mParent = mParent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fm_register, container, false);

        // Called on every view creation; the matching unregister in onDestroyView keeps handlers
        // from piling up across recreations.
        initSMSSDK();

        unameET = (EditText) view.findViewById(R.id.telET);
        psdET = (EditText) view.findViewById(R.id.passwordET);
        verityET = (EditText) view.findViewById(R.id.verityET);
        repsdET = (EditText) view.findViewById(R.id.repsdET);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);

        btn_login = (Button) view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        verityBtn = (RelativeLayout) view.findViewById(R.id.verityBtn);
        verityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSmsVerityCode();
            }
        });
        vpb = (ProgressBar) view.findViewById(R.id.vpb);

        secTV = (TextView) view.findViewById(R.id.secTV);
        txtTV = (TextView) view.findViewById(R.id.txtTV);
        // Starting state: the button label is shown, the countdown text and spinner are hidden.
        vpb.setVisibility(View.INVISIBLE);
        secTV.setVisibility(View.INVISIBLE);
        txtTV.setVisibility(View.VISIBLE);
        agreementTV = (TextView) view.findViewById(R.id.agreementTV);
        agreementTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAgreementPage();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops SDK results from reaching views that no
        // longer exist.
        SMSSDK.unregisterEventHandler(eh);
        // The countdown stops with this view; the next view starts with the code button free.
        mHander.removeCallbacks(timeRunnalbe);
        bGetVerity = false;
        super.onDestroyView();
    }

    /**
     * Checks run in order and the first failure shows a toast and stops, e.g. agreement ticked,
     * all fields filled, passwords equal, but the number was edited after the code was requested,
     * which gives the mismatch toast. Only when every check passes is the code submitted, with the
     * result arriving later in eh.
     */
    private void register() {
        final String tel = unameET.getText().toString().trim();
        final String verity = verityET.getText().toString().trim();
        String psd = psdET.getText().toString().trim();
        String repsd = repsdET.getText().toString().trim();
        if (!checkBox.isChecked()) {
            ((BaseActivity) getActivity()).showToast("请详细阅读《数码购的相关协议》。", Toast.LENGTH_LONG);
        } else if ("".equals(tel)) {
            ((BaseActivity) getActivity()).showToast("手机号为空。", Toast.LENGTH_LONG);
        } else if ("".equals(verity)) {
            ((BaseActivity) getActivity()).showToast("请填写验证码.", Toast.LENGTH_LONG);
        } else if ("".equals(psd)) {
            ((BaseActivity) getActivity()).showToast("密码为空。", Toast.LENGTH_LONG);
        } else if (!psd.equals(repsd)) {
            ((BaseActivity) getActivity()).showToast("两次密码不一致。", Toast.LENGTH_LONG);
        } else if (!tel.equals(verityTel)) {
            ((BaseActivity) getActivity()).showToast("验证失败，手机号不符。", Toast.LENGTH_LONG);
        } else {
            ((BaseActivity) getActivity()).showWaittingDialog(new Runnable() {
                @Override
                public void run() {
                    // verityTel equals the typed number here because of the check above; the
                    // country code is fixed at 86.
                    SMSSDK.submitVerificationCode("86", verityTel, verity);
                }
            });

        }

    }

    /**
     * Runs only from message 2001, after SMSSDK has confirmed the code; the verified number is the
     * user name and the password is read again from the field. Both outcomes close the waiting
     * dialog that register opened.
     */
    private void submitRegInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uname", verityTel);
        params.put("password", psdET.getText().toString().trim());
        AccountManagerApi.getInstence().doRegister(params, new ApiCallback() {
            @Override
            public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                ((BaseActivity) getActivity()).closeWaitingDialog(null);
                ((BaseActivity) getActivity()).createSuccessDialog("注册成功", new Runnable() {
                    @Override
                    public void run() {
                        // After the user dismisses the success dialog, the parent activity takes
                        // over.
                        mParent.registerSuccess();
                    }
                });

            }

            @Override
            public void onError(int resultCode, String msg) {
                ((BaseActivity) getActivity()).closeWaitingDialog(null);
                ((BaseActivity) getActivity()).createErrorDialog(msg, null);
            }
        });
    }

    /**
     * Refuses an empty number or one shorter than 11 characters; a tap during a running countdown
     * does nothing because bGetVerity is still true.
     */
    private void getSmsVerityCode() {
        String tel = unameET.getText().toString().trim();//获取手机号码
        if ("".equals(tel)) {
            ((BaseActivity) getActivity()).showToast("请填写手机号.", Toast.LENGTH_LONG);
        } else if (tel.length() < 11) {
            ((BaseActivity) getActivity()).showToast("手机号不正确.", Toast.LENGTH_LONG);
        } else if (!bGetVerity) {
            // Example: iSec starts at 60 and the label reads 60秒; each later tick lowers it by
            // one.
            iSec = 60;
            bGetVerity = true;
            bSmsSuccess = false;
            verityBtn.setBackgroundResource(R.drawable.lock_veritycode);
            verityBtn.setClickable(false);
            secTV.setVisibility(View.VISIBLE);
            vpb.setVisibility(View.VISIBLE);
            txtTV.setVisibility(View.INVISIBLE);
            secTV.setText(iSec + "秒");
            // The first tick comes one second after the request, so the label holds 60 for a full
            // second.
            mHander.postDelayed(timeRunnalbe, 1000);
            // Saved before the request so register later compares the typed number with the one
            // the code went to.
            verityTel = tel;
            getSMS(tel);
        }
    }

    private void goAgreementPage() {
        mParent.switchActivity(AgreementActivity.class, true);
    }

    // ---------------------- developer.mob.com.sms api ----------------------
    private void initSMSSDK() {
        SMSSDK.initSDK(getActivity(), "YOUR_SMS_APPKEY", "YOUR_SMS_APPSECRET");
        eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                // Events are told apart by event type and result; data changes type with them
                // (map, Boolean or Throwable).
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//验证码验证成功
                        HashMap<String, Object> map = (HashMap<String, Object>) data;
                        String phone = (String) map.get("phone");
                        String country = (String) map.get("country");
                        Log.e(TAG, "********* 验证码已验证通过: phone: " + phone + ", country: " + country);
                        // Registration is started through mHander rather than called here, so
                        // submitRegInfo runs on the thread that owns mHander.
                        mHander.sendEmptyMessage(2001);
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//短信验证码发送成功
                        boolean normal = (Boolean) data;
                        Log.e(TAG, "********* 短信已下发: normal: " + normal);
                        bSmsSuccess = true;
                    }
                } else {
                    Throwable throwable = (Throwable) data;
                    Log.e(TAG, "err:" + throwable.getLocalizedMessage(), throwable);
                    ((BaseActivity) getActivity()).closeWaitingDialog(null);
                    // A failed send always shows an error; a failed verification shows the
                    // mismatch dialog only if a code had been sent, otherwise just the waiting
                    // dialog closes.
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        ((BaseActivity) getActivity()).createErrorDialog("验证码获取失败.", null);
                    } else if (bSmsSuccess) {
                        ((BaseActivity) getActivity()).createErrorDialog("手机号与验证码不符.", null);
                    }
                }
            }
        };
        SMSSDK.registerEventHandler(eh); //注册短信回调
    }

    /**
     * Asks SMSSDK to send a code to the number under country code 86; success or failure comes
     * back through eh.
     */
    private void getSMS(String tel) {
        SMSSDK.getVerificationCode("86", tel);
        Log.e(TAG, "********* 获取短信验证 ********** tel: " + tel);
    }

    // ---------------------- countdown ----------------------
    private Runnable timeRunnalbe = new Runnable() {
        @Override
        public void run() {
            iSec--;
            if (iSec > 0) {
                mHander.sendEmptyMessage(1001);
                mHander.postDelayed(this, 1000);
            } else {
                mHander.sendEmptyMessage(1002);
                mHander.removeCallbacks(timeRunnalbe);
            }
        }
    };

    /**
     * Handler on the looper of the thread that built the fragment: 1001 refreshes the seconds
     * label, 1002 ends the countdown and unlocks the code button, 2001 starts account creation.
     */
    final Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    secTV.setText(iSec + "秒");
                    break;
                case 1002:
                    // Clearing the flag lets the next tap request a new code.
                    bGetVerity = false;
                    verityBtn.setBackgroundResource(R.drawable.got_veritycode);
                    verityBtn.setClickable(true);
                    secTV.setVisibility(View.INVISIBLE);
                    vpb.setVisibility(View.INVISIBLE);
                    txtTV.setVisibility(View.VISIBLE);
                    break;
                case 2001:
                    // verification code confirmed, register the account
                    submitRegInfo();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
