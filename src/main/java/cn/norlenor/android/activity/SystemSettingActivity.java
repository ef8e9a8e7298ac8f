/*
 * The settings screen, offering back, feedback, cache clearing and logout. Logout goes through a
 * confirm dialog whose button listener calls logout, which sends the stored access token to
 * AccountManagerApi. Whether the server call succeeds or fails, the app session is cleared and the
 * activity finishes with MyFragment.RESULT_CODE_LOGOUT for its caller. Cache clearing runs inside
 * the waiting dialog, and a main-thread handler closes that dialog and shows a toast three seconds
 * later.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.file.FileTools;
import cn.norlenor.android.fragment.MyFragment;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * App系统设置页
 */
public class SystemSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_setting);

        RelativeLayout backButton = (RelativeLayout)findViewById(R.id.backButton);
        backButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SystemSettingActivity.this.finishActivity(null);
            }
        });

        RelativeLayout feedback = (RelativeLayout)findViewById(R.id.feedback);
        feedback.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SystemSettingActivity.this.switchActivity(FeedbackActivity.class, true);
            }
        });

        Button logOut = (Button)findViewById(R.id.logOut);
        logOut.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The confirm button uses the logoutButtonListener field, so the actual logout
                // starts only after the user confirms.
                createConfirmDialog("确定登出？", "确定", logoutButtonListener, "取消");
            }
        });

        RelativeLayout clearCache = (RelativeLayout)findViewById(R.id.clearCache);
        clearCache.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                clearCache();
            }
        });
    }

    final NoDoubleClickListener logoutButtonListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            // The confirm dialog is closed before logout opens its waiting dialog.
            closeConfirmDialog();
            logout();
        }
    };

    private void logout(){
        final HashMap<String, String> params = new HashMap<>();
        // The only request parameter is the current access token read from App.
        params.put("token", App.access_token);

        showWaittingDialog(new Runnable() {
            @Override
            public void run() {
                AccountManagerApi.getInstence().doLogout(params, new ApiCallback() {
                    @Override
                    public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                        SystemSettingActivity.this.closeWaitingDialog(null);
                        App.logout();
                        myFinishActivity(MyFragment.RESULT_CODE_LOGOUT);
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        SystemSettingActivity.this.closeWaitingDialog(null);
                        // The error path does the same as success, so a failed server logout still
                        // clears the local session and returns the logout result code.
                        App.logout();
                        myFinishActivity(MyFragment.RESULT_CODE_LOGOUT);
                    }
                });
            }
        });
    }

    public void myFinishActivity(int resultCode) {
        Intent intent = new Intent(this, MainHomeActivity.class);
        // setResult runs before finish so the result code reaches the activity that started this
        // one.
        setResult(resultCode, intent);
        Log.e("SystemSettingActivity", "resultcode: " + resultCode);
        finish();
        // Called right after finish to replace the default exit animation with the slide
        // transition.
        overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.baseActivity = SystemSettingActivity.this;
    }

    /**
     * An empty main-thread handler, used only to schedule the delayed close of the cache-clearing
     * dialog.
     */
    final Handler mHandler = new Handler(){};

    private void clearCache(){
        showWaittingDialog(new Runnable() {
            @Override
            public void run() {
                FileTools.getInstance().clearCache();
                // The 3000 ms delay is counted from when FileTools.clearCache returns, so the
                // dialog always stays up a further three seconds before the toast.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeWaitingDialog(null);
                        showToast("清理完成.", Toast.LENGTH_SHORT);
                    }
                }, 3000);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
