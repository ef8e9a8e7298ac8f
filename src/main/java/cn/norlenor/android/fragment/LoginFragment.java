/*
 * Shows the phone-and-password login form and drives sign-in. A click on the login button runs
 * login, which checks both fields and then, inside the activity's waiting dialog, sends them to
 * AccountManagerApi.doLogin. On success the returned account is stored through App.loginSuccess
 * and the owning LoginActivity is told; on failure an error dialog is shown. The forgot-password
 * button also hands off to that LoginActivity, so setmParent must have run before any click.
 */
package cn.norlenor.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.LoginActivity;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.base.BaseFragment;
import cn.norlenor.android.db.service.UserTableService;
import cn.norlenor.android.db.vo.UserTableVO;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.vo.AccountVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.HashMap;
import java.util.LinkedList;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "LoginFragment";
    private EditText telText;
    private EditText psdText;

    private UserTableService service;
    private UserTableVO userVO;

    private LoginActivity mParent;
    private static LoginFragment loginFragment = null;

    /**
     * One fragment instance is shared. Each call rebinds it to the given activity, so callbacks
     * reach the LoginActivity passed most recently.
     */
    public static final LoginFragment getInstance(LoginActivity mParent){
        if(loginFragment == null){
            loginFragment = new LoginFragment();
        }
        loginFragment.setmParent(mParent);
        return loginFragment;
    }

    public void setmParent(LoginActivity mParent){
        this.mParent = mParent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_login, container, false);
        // Loads the latest row of user_table, or null when no user has been saved yet.
        service = new UserTableService(getActivity());
        userVO = service.getLastData();


        view.findViewById(R.id.btn_login).setOnClickListener(this);
        //忘记密码 事件
        view.findViewById(R.id.forgotButton).setOnClickListener(this);
        //用户名 密码 输入框
        telText = (EditText) view.findViewById(R.id.telET);
        psdText = (EditText) view.findViewById(R.id.passwordET);

        Log.e(TAG, "加载 LoginFagment");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.forgotButton:
                mParent.goForgotPsdPage();
                break;
            case R.id.btn_login:
                login();
                break;
            default:
                break;
        }
    }

    private void login() {
        // Both values are trimmed, so input made only of spaces counts as empty and is refused
        // below.
        String name = telText.getText().toString().trim();
        String psd = psdText.getText().toString().trim();

        if ("".equals(name)) {
            ((BaseActivity) getActivity()).showToast("手机号为空.", Toast.LENGTH_LONG);
            return;
        }
        if ("".equals(psd)) {
            ((BaseActivity) getActivity()).showToast("密码为空.", Toast.LENGTH_LONG);
            return;
        }

        // params is final so the anonymous Runnable and callback can capture it; the request
        // starts from the Runnable handed to the waiting dialog.
        final HashMap<String, String> params = new HashMap<>();
        params.put("uname", name);
        params.put("password", psd);
        ((BaseActivity) getActivity()).showWaittingDialog(new Runnable() {
            @Override
            public void run() {
                AccountManagerApi.getInstence().doLogin(params, new ApiCallback() {
                    @Override
                    public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                        ((BaseActivity) getActivity()).closeWaitingDialog(null);
                        // Only the first element is used, and it is cast to AccountVO, so a
                        // success list must begin with one.
                        AccountVO vo = (AccountVO) mList.get(0);
                        // App-wide login state is updated before mParent.loginSuccess runs.
                        App.loginSuccess(vo);

                        mParent.loginSuccess();
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        ((BaseActivity) getActivity()).closeWaitingDialog(null);

                        ((BaseActivity) getActivity()).createErrorDialog(msg, null);
                    }
                });
            }
        });
    }

}
