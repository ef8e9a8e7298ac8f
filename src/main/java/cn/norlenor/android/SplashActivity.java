/*
 * Shows the logo fade-in, records screen metrics and the version header into App, and after a 2000
 * ms delay loads product categories and then tries auto-login with the stored token. A
 * server-domain error from the category call and every auto-login outcome lead to
 * MainHomeActivity. Any other category error shows a dialog whose confirmation kills the process.
 */
package cn.norlenor.android;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.MainHomeActivity;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.BaseCallback;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.ProductManagerApi;
import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.vo.AccountVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

/**
 * 开机动画和缓存处理机制
 *
 */
public class SplashActivity extends BaseActivity {

	private static final String TAG = "SplashActivity";
	
	private Animation fadeIn, fadeOut;
	
	private ImageView logoImageView;
	
	private final int SPLASH_DISPLAY_LENGHT = 2000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_splash);
		
		// Registered as App.baseActivity first so App's dialogs have an activity to use during
		// startup.
		App.baseActivity = this;
		App.screenWidth = SystemUtil.getScreenWidth(this);
		App.screenHeight = SystemUtil.getScreenHeight(this);
		App.scaledDensity = SystemUtil.getScaledDensity(this);
		App.topBarHeight = SystemUtil.dip2px(this, 44);
		
		logoImageView = (ImageView) findViewById(R.id.logoImageView);
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeOut.setStartOffset(1000);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				logoImageView.startAnimation(fadeIn);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		
		logoImageView.startAnimation(fadeIn);
		
		// 设置手机系统版本 和 软件版本
		App.PLATFORM_INFO = android.os.Build.VERSION.SDK_INT;
		App.VERSION_INFO = SystemUtil.getVersionCode(this);
		// Built from the two values just set, so this line must follow them; SDK 23 and version
		// code 5 give "android:23,5".
		App.APP_HEADER = "android:" + App.PLATFORM_INFO + "," + App.VERSION_INFO;
		
		// 延时获取缓存数据
		new Handler().postDelayed(new Runnable() {
			// Posted by a Handler created on the main thread, so this runs there once the logo has
			// shown for SPLASH_DISPLAY_LENGHT ms.
			public void run() {
				getCachData();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	/**
	 * 获取缓存数据 并且 判断自动登陆
	 */
	private void getCachData()
	{
		// 获取缓存数据
		ProductManagerApi.getInstence().getProductCategory(new ApiCallback() {
			
			// Auto-login starts only after the categories load successfully.
			@Override
			public void onSuccess(LinkedList<BaseVO> mList, String msg) {
				// 开始自动登陆
				autoLogin();
			}
			
			@Override
			public void onError(int resultCode, String msg) {
				// A server-domain error still opens the home screen, logged out. Any other error
				// code keeps the user on this screen until the dialog ends the process.
				if (resultCode == BaseCallback.ERROR_SERVER_DOMAIN_ERROR)
				{
					// 直接进入到首页
					App.isLogin = false;
					switchActivity(MainHomeActivity.class, false);
				}
				else
				{
					Log.e(TAG, "onerror: code: " + resultCode);
					createErrorDialog(msg, new Runnable() {
						@Override
						public void run() {
							
							// 杀死自己 
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0); //正常退出App
						}
					});
					
					// 注销登陆
					App.isLogin = false;
				}
			}
		});
	}
	
	/**
	 * 自动登陆
	 */
	private void autoLogin()
	{
		// 判断是否保存了登陆token
		if (App.judgeAutoLogin())
		{
			AccountManagerApi.getInstence().doAutoLogin(App.access_token, new ApiCallback() {
				
				// The success list must hold at least one element; the first one is cast to the
				// account.
				@Override
				public void onSuccess(LinkedList<BaseVO> mList, String msg) {
					// 取出来第一个元素
					AccountVO vo = (AccountVO) mList.get(0);
					
					// 登陆成功
					App.loginSuccess(vo);
					
					switchActivity(MainHomeActivity.class, false);
				}
				
				@Override
				public void onError(int resultCode, String msg) {
					
					// A failed auto-login still opens the home screen, logged out, and the stored
					// token stays in the preference.
					App.isLogin = false;

					switchActivity(MainHomeActivity.class, false);
				}
			});
		}
		else
		{
			switchActivity(MainHomeActivity.class, false);
		}
	}
}
