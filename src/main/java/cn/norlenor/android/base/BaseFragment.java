/*
 * Fragment base that routes navigation and busy state to its host through BaseFragmentCallback, so
 * the host activity must implement that interface or the casts below fail. onResume sets the host
 * title from getTitleRes, and onDestroyView hides the keyboard and clears the busy state.
 * onReflush is an empty hook that BaseActivity.replaceFragment calls each time this fragment is
 * shown. On detach, the private mChildFragmentManager field is set to null through reflection.
 */
package cn.norlenor.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.norlenor.android.R;
import cn.norlenor.android.fragment.UpdateInf;

import java.lang.reflect.Field;
import java.util.Observer;

public class BaseFragment extends Fragment implements UpdateInf {
	private BaseActivity act=null;
	
	
	@Override
    public void onReflush() {
		
	}
	
	public void setBaseActivity(BaseActivity act) {
		this.act=act;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroyView() {
		// Runs before super so the keyboard is hidden while getActivity() is still attached. Busy
		// is reported false so a spinner started by this fragment does not outlive its view.
		hideInputMethod();
		notifyBusy(false, null);
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateTitle();
	}
	
	private void updateTitle() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		CharSequence title = getTitle();
		if (title != null) {
			activity.setTitle(title);
		}
	}
	
	public CharSequence getTitle() {
		int titleRes = getTitleRes();
		// The default getTitleRes of 0 yields null, and updateTitle then leaves the activity title
		// unchanged.
		return titleRes != 0 ? getString(titleRes) : null;
	}
	
	protected int getTitleRes() {
		return 0;
	}
	
	protected final void notifyBusy(boolean busy, String msg) {
		BaseFragmentCallback activity = (BaseFragmentCallback) getActivity();
		if (activity != null) {
			activity.onBusy(busy, msg);
		}
	}
	
	protected final void pushFragment(Fragment fragment, String backName) {
		BaseFragmentCallback activity = (BaseFragmentCallback) getActivity();
		if (activity != null) {
			// With a null backName, getTitleRes must be overridden to nonzero, because getTitle()
			// would otherwise return null here.
			activity.pushFragment(fragment, backName != null ? backName : getTitle().toString());
		}
	}
	
	protected final void pushFragment(Fragment fragment) {
		pushFragment(fragment, null);
	}
	
	protected final void replaceFragment(Fragment fragment) {
		BaseFragmentCallback activity = (BaseFragmentCallback) getActivity();
		if (activity != null) {
			activity.replaceFragment(fragment);
		}
	}
	
	protected final void finish() {
		Activity activity = getActivity();
		if (activity != null) {
			// Uses the activity's Back handling, so whether a fragment pops or the screen closes
			// is decided there.
			activity.onBackPressed();
		}
	}
	public void finishActivity() {
		finish();
		// Needs the fragment to still be attached, since getActivity() is read right after
		// finish().
		getActivity().overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	}
	public void popActivity() {	
		finish();
		getActivity().overridePendingTransition(R.anim.fade_in,R.anim.slide_bottom_out);
	}
	public void switchActivity(Class<?> cls,boolean isAni) {
		Intent intent=new Intent(this.getActivity(),cls);
		startActivity(intent);
		if(isAni)
		{
			this.getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
		}else
		{
			getActivity().finish();
		}
	}
	

	protected final void notifyTarget(Intent intent) {
		Fragment fragment = getTargetFragment();
		if (fragment != null) {
			// Delivers RESULT_OK with the target's own request code straight to the target
			// fragment's onActivityResult.
			fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		}
	}
	
	protected final void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Implemented by BaseActivity. Fragments reach it by casting getActivity().
	 */
	public interface BaseFragmentCallback {

		void onBusy(boolean busy, String msg);
		
		void onComError(String msg);
		
		void pushFragment(Fragment fragment, String backName);
		
		void replaceFragment(Fragment fragment);
		
		public void finishActivity(Observer ob);
		
		public void popActivity(Observer ob,int result);
		
		void switchActivity(Class<?> cls, boolean isAni);
		
		void pushActivity(Class<?> cls,int requestCode);
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// clear the support library's child fragment manager after detach
		try {
			Field childFragmentManager;
			// Both reflection failures are rethrown unchecked, so detach fails loudly if the field
			// is missing or inaccessible.
			childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
