/*
 * Shows three buttons that open the platform publish flow, the self publish flow and the user's
 * own publications, plus a red dot driven by App.globalCheckVO's publish count. A single shared
 * instance comes from getInstance. While its view exists the fragment observes App.mObservable and
 * re-reads the count on each notification; it is added in onCreateView and removed in
 * onDestroyView.
 */
package cn.norlenor.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.MyPublishActivity;
import cn.norlenor.android.activity.PlatformPublishFlowActivity;
import cn.norlenor.android.activity.SelfPublishFlowActivity;
import cn.norlenor.android.base.BaseFragment;

import java.lang.reflect.Field;
import java.util.Observable;
import java.util.Observer;

/**
 * 平台发布(PlatformPublishFlowActivity)
 * 自行发布(SelfPublishFlowActivity)
 * 我的发布(MyPublishActivity)
 *
 */
public class PublishFragment extends BaseFragment implements Observer{
	private static final String TAG = "PublishFragment";
	/**
	 * Created on the first getInstance call and reused by every later one.
	 */
	private static PublishFragment fragment = null;
	
	int screenWidth;
	private ImageView my_reddot_iv;
	
	public final static PublishFragment getInstance(){
		if (null == fragment) {
			fragment = new PublishFragment();
		}
		return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		// Screen width in pixels, taken once in onCreate from the host activity's default display.
		screenWidth = wm.getDefaultDisplay().getWidth();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_publish, container, false);
		my_reddot_iv = (ImageView) view.findViewById(R.id.my_reddot_iv);
		// Sets the dot from the current count before observing, so it is correct without waiting
		// for a notification.
		updateReddot();
		
		view.findViewById(R.id.platformPublishBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpPlatformPublishPage();
			}
		});
		view.findViewById(R.id.selfPublishBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpSelfPublishPage();
			}
		});
		view.findViewById(R.id.myPublishBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpMyPublishPage();
			}
		});
		
		// Paired with deleteObserver in onDestroyView, so updateReddot only runs while
		// my_reddot_iv belongs to a live view.
		App.mObservable.addObserver(this);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroyView() {
		App.mObservable.deleteObserver(this);
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child manager field after detaching; a missing
			// or unwritable field is rethrown as a RuntimeException, which crashes the detach.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	//平台发布
	private void jumpPlatformPublishPage(){
		Log.e(TAG, ">> [平台发布]");
		
		switchActivity(PlatformPublishFlowActivity.class, true);
	}
	
	//自行发布
	private void jumpSelfPublishPage(){
		Log.e(TAG, ">> [自行发布]");
		
		switchActivity(SelfPublishFlowActivity.class, true);
	}
	
	//我的发布
	private void jumpMyPublishPage(){
		Log.e(TAG, ">> [我的发布]");
		
		switchActivity(MyPublishActivity.class, true);
	}
	
	private void updateReddot(){
		// A positive publish count shows the dot; zero or less hides it with INVISIBLE, which
		// keeps its layout space.
		if(App.globalCheckVO.getiPublish()>0){
			my_reddot_iv.setVisibility(View.VISIBLE);
		}else{
			my_reddot_iv.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		updateReddot();		
	}
	
}
