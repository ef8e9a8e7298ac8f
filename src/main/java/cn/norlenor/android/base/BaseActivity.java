/*
 * Base screen that stacks fragments in R.id.ly_content, handles BaseFragmentCallback navigation
 * between screens with paired slide and fade transitions, and owns a set of single-instance
 * dialogs. Each dialog kind keeps a reference and a flag. A show call while the flag is set is
 * ignored, and a close call dismisses the dialog, clears both, then runs an optional Runnable.
 * Error, success and waiting dialogs are posted through uiHandler, so they are built when the
 * message is handled, not during the call. onDestroy closes every dialog, and onActivityResult
 * turns result code 991010 into a logout that closes screens one after another.
 */
package cn.norlenor.android.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.util.SystemUtil;

import java.util.Observer;

public class BaseActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener,BaseFragment.BaseFragmentCallback {
	public static final int REQUEST_CODE_LOGIN = 2121;
	public static final int RESULT_CODE_LOGIN_SUCCESS = 2020;
	public static final int RESULT_CODE_LOGIN_FAIL = 2021;
	
	private static final String TAG="BaseActivity";
	
	/**
	 * Each dialog reference pairs with a flag below. Every close path resets both, so a second
	 * dialog of the same kind can open only after the first is closed.
	 */
	private AlertDialog mBaseDialog = null;
	private RelativeLayout mBaseDialogLayout = null;
	private AlertDialog mBaseProgressDialog = null;
	private AlertDialog mBaseAlertDialog = null;
	private AlertDialog mBaseConfirmDialog = null;

	private boolean bProgressDialogFlag = false;
	private boolean mBaseDialogFlag = false;
	private boolean mBaseAlertDialogFlag = false;
	private boolean mBaseConfirmDialogFlag = false;
	
	/**
	 * This dialog has no flag, so opening it twice keeps only the newer reference.
	 */
	private AlertDialog mBaseCamOrAlbumDialog = null;
	/**
	 * The fragment now visible in ly_content. replaceFragment hides it before showing the next
	 * one.
	 */
	private BaseFragment currentFragment = null;
	
	/**
	 * 999001 carries the alert type in arg1 and a Params in obj. 999002 carries the waiting
	 * dialog's Runnable in obj. Any other value only reaches super.
	 */
	final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999001:
				// createErrorDialog sends 0 and createSuccessDialog sends 1.
				int type = msg.arg1;
				Params ps = (Params) msg.obj;
				_createBaseAlertDialog(type, ps.text, ps.runnable);
				break;
			case 999002:
				_createWaitingDialog((Runnable) msg.obj);
				break;
				default:
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with the removal in onDestroy, so onBackStackChanged fires only while this screen
		// lives.
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}
	
	@Override
	protected void onDestroy() {
		getSupportFragmentManager().removeOnBackStackChangedListener(this);
		// Dialogs still showing go with this screen, so their windows do not outlive it.
		closeBaseDialog(null);
		closeWaitingDialog(null);
		closeSuccessDialog(null);
		closeConfirmDialog();
		closeCamOrAlbumDialog();
		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void finishActivity(Observer ob) {
		// When ob is given, it is unregistered from App.mObservable so it gets no further
		// notifications, then the screen finishes with a right slide-out.
		if(ob!=null)
		{
			App.mObservable.deleteObserver(ob);
		}
		finish();
		// overridePendingTransition applies to the transition that the finish() just before it
		// starts.
		this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	}
	@Override
	public void popActivity(Observer ob,int result) {
		if(ob!=null)
		{
			App.mObservable.deleteObserver(ob);
		}
		// The result is set before finish() so it reaches the caller's onActivityResult with the
		// requestCode given to pushActivity.
		setResult(result);
		finish();
		this.overridePendingTransition(R.anim.fade_in,R.anim.slide_bottom_out);
	}
	@Override
	public void switchActivity(Class<?> cls, boolean isAni) {
		Intent intent=new Intent(this.getApplicationContext(),cls);
		startActivity(intent);
		// With animation this screen stays below the new one. Without it, this screen finishes, so
		// Back will not return here.
		if(isAni)
		{
			this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
		}else
		{
			finish();
		}
	}
	@Override
	public void pushActivity(Class<?> cls, int requestCode) {
		Intent intent=new Intent(this.getApplicationContext(),cls);
		// The requestCode comes back in onActivityResult, and popActivity on the pushed screen
		// sets the result code.
		startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.slide_bottom_in,R.anim.fade_out);
	}
	
	//动态加载fragment
	protected void replaceFragment(Fragment f, String backName, boolean animate) {
		// On the first call, f becomes currentFragment before any transaction is built.
		if(currentFragment==null)
		{
			this.currentFragment=(BaseFragment)f;
		}
		FragmentManager fmManager = this.getSupportFragmentManager();
		FragmentTransaction t = fmManager.beginTransaction();
		// pushFragment passes true for slide enter, exit, pop-enter and pop-exit animations.
		// replaceFragment passes false for the stock close transition.
		if (animate) {
			t.setCustomAnimations(R.anim.slide_right_in,R.anim.slide_left_out,R.anim.slide_left_in,R.anim.slide_right_out);
		} else {
			t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		}
		// A new fragment is added to ly_content and shown while the current one is hidden. An
		// already-added fragment only switches visibility, so its view stays in place. f must be a
		// BaseFragment because of the casts below.
		if (f.isAdded() == false) {
			if(currentFragment==null)
			{
				t.add(R.id.ly_content, f).commit();
			}else
			{
				t.hide(currentFragment).add(R.id.ly_content, f).show(f).commit();
			}
			this.currentFragment=(BaseFragment)f;
			// onReflush runs each time a fragment is brought forward, whether it was just added or
			// already present.
			this.currentFragment.onReflush();
		}else
		{
			// commitAllowingStateLoss lets this switch commit even after state is saved, at the
			// cost of the switch being lost if the state is restored.
			t.hide(currentFragment).show(f).commitAllowingStateLoss();
			this.currentFragment=(BaseFragment)f;
			this.currentFragment.onReflush();
		}
	}
	@Override
	public void replaceFragment(Fragment fragment) {
		replaceFragment(fragment, null, false);
	}
	@Override
	public void pushFragment(Fragment fragment, String backName) {
		replaceFragment(fragment, backName, true);
	}
	@Override
	public void onBusy(boolean busy, String msg) {
		
		
	}
	@Override
	public void onComError(String error) {
		
	}
	@Override
	public void onBackStackChanged() {
		Log.e("", "%%%%%%%%%%%%%%%%%%%%%%%");
	}
	public void showBaseDialog(String title, View view,DialogInterface.OnShowListener listener,int w,int h)
	{
		// A second call while the dialog is up does nothing, even with a different view.
		if (!mBaseDialogFlag) {
			mBaseDialogFlag = true;
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);		
			RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.base_dialog, null);
			localBuilder.setView(relativeLayout);
			TextView titleTV = (TextView) relativeLayout.findViewById(R.id.d_title);
			titleTV.setText(title);			
			// The content container is kept so setBaseDialogView can add views after the dialog is
			// shown.
			mBaseDialogLayout = (RelativeLayout) relativeLayout.findViewById(R.id.d_ly_content);
			if (view != null) {
				mBaseDialogLayout.addView(view);
			}
			RelativeLayout close=(RelativeLayout)relativeLayout .findViewById(R.id.closeButton);
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeBaseDialog(null);
				}
			});
			mBaseDialog = localBuilder.create();
			mBaseDialog.setCanceledOnTouchOutside(false);
			// The Back key dismisses it too: the flag is reset then, as closeBaseDialog does.
			mBaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The identity check keeps a late dismiss from an earlier dialog from clearing
					// the fields of a newer one.
					if (dialog == mBaseDialog) {
						mBaseDialogFlag = false;
						mBaseDialog = null;
					}
				}
			});
			if(listener!=null)
			{
				mBaseDialog.setOnShowListener(listener);
			}
			// Size is set after show(), with w and h as window layout values, so WRAP_CONTENT or
			// MATCH_PARENT can be passed as well as pixels.
			mBaseDialog.show();
			WindowManager.LayoutParams params = mBaseDialog.getWindow().getAttributes();
			params.width = w;
			params.height = h;
			mBaseDialog.getWindow().setAttributes(params);
			// A transparent window background leaves only the inflated layout's own background
			// visible.
			mBaseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		}
	}
	/**
	 * Needs showBaseDialog to have run first, because mBaseDialogLayout is set only there.
	 */
	public void setBaseDialogView(View view){
		if(view!=null)
		{
			mBaseDialogLayout.addView(view);
		}
	}
	public void closeBaseDialog(Runnable runnable) {
		if (mBaseDialog != null) {
			// dismiss() also triggers the dismiss listener, which clears the same fields. The
			// runnable below runs even when no dialog was open.
			mBaseDialog.dismiss();
			mBaseDialogFlag = false;
			mBaseDialog = null;
		}
		if (runnable != null) {
			runnable.run();
		}
	}
	public void showWaittingDialog(Runnable runnable)
	{
		// Only posts a message; the dialog appears when uiHandler handles 999002.
		uiHandler.obtainMessage(999002, runnable).sendToTarget();
	}
	private void _createWaitingDialog(final Runnable runnable)
	{
		if (!bProgressDialogFlag) {
			// The same size is used for width and height, so the window is square.
			int w=SystemUtil.dip2px(this, 100);
			bProgressDialogFlag = true;
			RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.base_progress_dialog, null);
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
			mBaseProgressDialog = localBuilder.create();
			mBaseProgressDialog.setCanceledOnTouchOutside(false);
			mBaseProgressDialog.show();
			mBaseProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					
				}
			});
			WindowManager.LayoutParams params = mBaseProgressDialog.getWindow().getAttributes();
			params.width = w;
			params.height = w;
			mBaseProgressDialog.getWindow().setAttributes(params);
			mBaseProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
			mBaseProgressDialog.getWindow().setContentView(relativeLayout);			
			// With a null runnable the dialog is closed at once. Otherwise the runnable runs on
			// this thread while the dialog is up, and the dialog stays until closeWaitingDialog is
			// called.
			if(runnable==null)
			{
				closeWaitingDialog(null);
			}else
			{
				runnable.run();
			}
		}
	}
	public void closeWaitingDialog(Runnable runnable) {
		if (mBaseProgressDialog != null) {
			mBaseProgressDialog.dismiss();
			mBaseProgressDialog = null;
			bProgressDialogFlag = false;
		}
		if (runnable != null) {
			runnable.run();
		}
	}
	public void showToast(String txt, int duration)
	{
		Toast.makeText(this, txt, duration).show();
	}

	public void createErrorDialog(String error,Runnable runnable)
	{
		// Params bundles the text and the Runnable, because a Message carries a single obj.
		Params p=new Params();
		p.text=error;
		p.runnable=runnable;
		uiHandler.obtainMessage(999001, 0, 0,p).sendToTarget();
	}
	public void createSuccessDialog(String info,Runnable runnable)
	{
		Params p=new Params();
		p.text=info;
		p.runnable=runnable;
		uiHandler.obtainMessage(999001, 1, 0,p).sendToTarget();
	}
	private void _createBaseAlertDialog(final int type,String str,final Runnable runnable)
	{
		if (!mBaseAlertDialogFlag) {
			mBaseAlertDialogFlag = true;
			RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.base_error_dialog, null);
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
			TextView et=(TextView)relativeLayout.findViewById(R.id.errorET);
			et.setText(str);
			ImageView iv=(ImageView)relativeLayout.findViewById(R.id.alertIV);
			// Type 0 shows a_no, and any other value shows a_ok.
			if(type==0)
			{
				iv.setImageResource(R.drawable.a_no);
			}else
			{
				iv.setImageResource(R.drawable.a_ok);
			}				
			RelativeLayout btn=(RelativeLayout)relativeLayout.findViewById(R.id.closeButton);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The close button also closes any waiting dialog, then closes this one and
					// runs the runnable.
					closeWaitingDialog(null);
					closeSuccessDialog(runnable);
				}
			});
			mBaseAlertDialog = localBuilder.create();
			// The dialog can't be cancelled, so Back can't dismiss it without clearing the flag;
			// only the button or closeSuccessDialog closes it.
			mBaseAlertDialog.setCancelable(false);
			mBaseAlertDialog.show();
			WindowManager.LayoutParams params = mBaseAlertDialog.getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = SystemUtil.dip2px(this, 240);
			mBaseAlertDialog.getWindow().setAttributes(params);
			mBaseAlertDialog.getWindow().setContentView(relativeLayout);
		}
	}
	public void closeSuccessDialog(Runnable runnable) {
		if (mBaseAlertDialog != null) {
			mBaseAlertDialog.dismiss();
			mBaseAlertDialogFlag = false;
			mBaseAlertDialog = null;
		}
		if (runnable != null) {
			runnable.run();
		}
	}
	// 确认对话框
	public void createConfirmDialog(String info, String okStr, View.OnClickListener ok,String cancelStr) {
		if (!mBaseConfirmDialogFlag) {
			mBaseConfirmDialogFlag = true;
			RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.base_confirm_dialog, null);
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
			TextView et = (TextView) relativeLayout.findViewById(R.id.noteinfoTV);
			et.setText(info);
			
			Button okButton = (Button) relativeLayout.findViewById(R.id.okButton);
			// A null or empty label keeps the layout's default text.
			if(okStr!=null&&!"".equals(okStr))
			{
				okButton.setText(okStr);
			}
			// The OK listener is the caller's own, so the dialog stays open until the caller calls
			// closeConfirmDialog.
			okButton.setOnClickListener(ok);
			
			Button cancelButton = (Button) relativeLayout.findViewById(R.id.cancelButton);
			if(cancelStr!=null&& !"".equals(cancelStr))
			{
				cancelButton.setText(cancelStr);
			}
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					closeConfirmDialog();
				}
			});			
			mBaseConfirmDialog = localBuilder.create();
			mBaseConfirmDialog.setCancelable(false);
			mBaseConfirmDialog.show();
			WindowManager.LayoutParams params = mBaseConfirmDialog.getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = SystemUtil.dip2px(this, 180);
			mBaseConfirmDialog.getWindow().setAttributes(params);
			mBaseConfirmDialog.getWindow().setContentView(relativeLayout);
		}
	}
	public void closeConfirmDialog() {
		if (mBaseConfirmDialog != null) {
			mBaseConfirmDialog.dismiss();
			mBaseConfirmDialogFlag = false;
			mBaseConfirmDialog = null;
		}
	}
	public void createCamOrAlbumDialog(DialogInterface.OnClickListener c) {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		// c receives the index of the tapped item: 0 for the first string, 1 for the second.
		localBuilder.setItems(new String[] { "拍照", "从手机相册选择" },
				c);
		mBaseCamOrAlbumDialog = localBuilder.create();
		// Window.FEATURE_NO_TITLE must be requested before show(). There is no flag
		// here, so each call replaces the stored reference.
		mBaseCamOrAlbumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mBaseCamOrAlbumDialog.show();
	}
	public void closeCamOrAlbumDialog() {
		if (mBaseCamOrAlbumDialog != null) {
			mBaseCamOrAlbumDialog.dismiss();
			mBaseCamOrAlbumDialog = null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 991010: user not logged in
		if(resultCode==991010)
		{
			Log.e(TAG, "用户未登录");
			App.logout();	
			// This screen closes with 991010 too, so every screen down to the home screen closes.
			setResult(991010);
			finish();
		}
	}
	
	/**
	 * Message payload for 999001, built by createErrorDialog and createSuccessDialog.
	 */
	class Params
	{
		String text;
		Runnable runnable;
	}
}
