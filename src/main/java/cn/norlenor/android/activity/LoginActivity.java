/*
 * Hosts login and registration as two tabs that swap fragments in one container, with a sliding
 * underline marking the active tab. curTag holds the tab (1 login, 0 register); each switch moves
 * the underline, recolours both buttons and replaces the fragment together, and registerSuccess
 * repeats the switch to login. The public methods loginSuccess, registerSuccess and
 * goForgotPsdPage are the entry points for the hosted pages. The back button or a login success
 * pops the activity with a login result code, and the password reset screen is started for a
 * result checked in onActivityResult.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.fragment.LoginFragment;
import cn.norlenor.android.fragment.RegistarFragment;
import cn.norlenor.android.util.SystemUtil;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private RelativeLayout backBtn, underLine;
    private Button regBtn, loginBtn;
    private int underW = 0;
    /**
     * Starts at 1 because onCreate opens on the login tab.
     */
    private int curTag = 1;
    private static final int REQUEST_CODE_RESET_PASSWORD = 2010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login_main);
        backBtn = (RelativeLayout) findViewById(R.id.backButton);
        underLine = (RelativeLayout) findViewById(R.id.underline);
        regBtn = (Button) findViewById(R.id.regButton);
        loginBtn = (Button) findViewById(R.id.loginBtn);

        // underW is the underline's travel distance in pixels, the value SystemUtil.dip2px gives
        // for 64.
        underW = SystemUtil.dip2px(this, 64);
        // A 10 ms move from 0 to underW places the underline under the login tab at start;
        // fillAfter keeps it there.
        setUnderLineAnimation(underLine, 10, 0, 0.0f, underW);
        regBtn.setTextColor(Color.WHITE);

        backBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Log.e(TAG, "返回");
                // Leaving by the back button reports RESULT_CODE_LOGIN_FAIL to the caller.
                popActivity(null, RESULT_CODE_LOGIN_FAIL);
            }
        });
        loginBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Tapping the tab already shown does nothing, so its fragment is not replaced
                // again.
                if (curTag == 1)
                    return;
                curTag = 1;
                // Login tab: the underline slides from 0 to underW over 200 ms.
                setUnderLineAnimation(underLine, 200, 0, 0.0f, underW);
                regBtn.setTextColor(Color.WHITE);
                loginBtn.setTextColor(getResources().getColor(R.color.green_word));
                goLoginPage();
            }
        });
        regBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (curTag == 0)
                    return;
                curTag = 0;
                // Register tab: the underline slides back from underW to 0.
                setUnderLineAnimation(underLine, 200, 0, underW, 0.0f);
                loginBtn.setTextColor(Color.WHITE);
                regBtn.setTextColor(getResources().getColor(R.color.green_word));
                goRegisterPage();
            }
        });

        goLoginPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.baseActivity = this;
    }

    private void goLoginPage() {
        // Both pages use replaceFragment with a tag and true.
        replaceFragment(LoginFragment.getInstance(this), "login", true);
    }

    private void goRegisterPage() {
        replaceFragment(RegistarFragment.getInstance(this), "register", true);
    }

    public void loginSuccess() {
        Log.e(TAG, "**** loginSuccess");
        popActivity(null, RESULT_CODE_LOGIN_SUCCESS);
    }

    public void registerSuccess() {
        Log.e(TAG, "**** registerSuccess");
        // After registering, the screen returns to the login tab in the same steps as the login
        // button.
        curTag = 1;
        setUnderLineAnimation(underLine, 200, 0, 0.0f, underW);
        regBtn.setTextColor(Color.WHITE);
        loginBtn.setTextColor(getResources().getColor(R.color.green_word));
        goLoginPage();
    }

    private void setUnderLineAnimation(final View view, long duration, long startOffset, final float fromX,
                                       final float toX) {
        // The move is horizontal only; each call starts from fromX rather than the view's drawn
        // position, so the two tab calls pass mirror values.
        TranslateAnimation ani = new TranslateAnimation(fromX, toX, 0, 0);
        ani.setInterpolator(new AccelerateInterpolator());
        ani.setDuration(duration);
        ani.setStartOffset(startOffset);
        // fillAfter keeps the view drawn at toX after the animation ends.
        ani.setFillAfter(true);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Moves the real layout by the translation's width and clears the animation, so
                // the view sits at the new spot without the transform.
                int left = view.getLeft() + (int) (toX - fromX);
                int top = view.getTop();
                int width = view.getWidth();
                int height = view.getHeight();
                view.clearAnimation();
                view.layout(left, top, left + width, top + height);
            }
        });
        view.startAnimation(ani);
    }

    public void goForgotPsdPage() {
        Intent intent = new Intent(getApplicationContext(), ForgotPsdActivity.class);
        // The reset screen returns RESULT_OK only after a successful reset.
        startActivityForResult(intent, REQUEST_CODE_RESET_PASSWORD);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for requests started from a support-library fragment carry extra bits above the
        // low 16, so masking to 0xffff recovers the plain request code for comparison.
        int reqKey = (requestCode & 0xffff);
        if (reqKey == REQUEST_CODE_RESET_PASSWORD && (resultCode == RESULT_OK)) {
            Log.e(TAG, "****** 密码重置成功 ******");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
