/*
 * Shows the signed-in account's page inside MainHomeActivity: nickname, avatar, an order red dot
 * and a service phone number, with rows that open the scan, settings, order, favourite, address
 * and feedback screens. Views are bound only when App.accountVO is set. Tapping the avatar starts
 * a chain carried by onActivityResult: the camera or album picker, then a crop activity that
 * writes user_header.jpg into the cache dir, then uploadHead. A successful upload stores the
 * returned path in App.accountVO and posts message 1001 to uiHandler, which reloads the picture.
 * The red dot follows App.mObservable from onCreateView until onDestroyView.
 */
package cn.norlenor.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.AddressManagerActivity;
import cn.norlenor.android.activity.MainHomeActivity;
import cn.norlenor.android.activity.MipcaActivityCapture;
import cn.norlenor.android.activity.MyFavorActivity;
import cn.norlenor.android.activity.MyOrderActivity;
import cn.norlenor.android.activity.RepairActivity;
import cn.norlenor.android.activity.SystemSettingActivity;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.base.BaseFragment;
import cn.norlenor.android.file.FileTools;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.SystemManagerApi;
import cn.norlenor.android.vo.AccountVO;
import cn.norlenor.android.vo.base.BaseVO;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

public class MyFragment extends BaseFragment implements View.OnClickListener,Observer{
	public static final String TAG = "MyFragment";
	/**
	 * Shared instance returned by getInstance; it outlives any one activity, so each call
	 * reassigns parentActivity.
	 */
	private static MyFragment fragment = null;
	
	private LinearLayout settingButton;
	private RelativeLayout myOrder,myFavor,myAddr;
	private RelativeLayout myFeedbackService;// 客服反馈中心
	private ImageView userLogo;
	private LinearLayout searchQrcode;
	private TextView userTitle;
	private AccountVO accountVO ;
	/**
	 * File URI of cache.jpg in the cache dir: the camera writes to it, the cropper reads from it,
	 * and the file is deleted once cropping finishes.
	 */
	private Uri photoUriCache;//头像压缩处理
	private MainHomeActivity parentActivity = null;
	/**
	 * Empty until startPhotoZoom sets it; onActivityResult uploads only when it is non-empty.
	 */
	private String photoFileName = "";
	private ImageView my_reddot_iv;
	private TextView serviceTelTV;
	
	/**
	 * Result code that, for the REQUEST_CODE_IS_LOGOUT request only, makes onActivityResult send
	 * the parent activity to its home fragment; the equal value of the request code does not mix
	 * the two, since they are compared in different places.
	 */
	public static final int RESULT_CODE_LOGOUT=1991;
	
	private static final int REQUEST_CODE_CAMERA = 1020;
	private static final int REQUEST_CODE_ALBUM = 1021;
	private static final int REQUEST_CODE_PHOTO_CUT = 1022;
	private static final int REQUEST_CODE_IS_LOGOUT = 1991;
	
	
	/**
	 * Creates the instance on the first call; later calls return the same object with the new
	 * parent, which onActivityResult uses on logout.
	 */
	public final static MyFragment getInstance(MainHomeActivity parentActivity){
		if(fragment == null){
			fragment = new MyFragment();
		}
		fragment.setParentActivity(parentActivity);
		return fragment;
	}

	public void setParentActivity(MainHomeActivity act){
		parentActivity = act;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCacheImage();
	}

	/**
	 * Deletes any cache.jpg left by an earlier capture so the camera writes a new file; only the
	 * URI is kept here, and the file is not created.
	 */
	private void initCacheImage(){
		File cache = new File(FileTools.getInstance()._cacheDir,"cache.jpg");
		if(cache.exists()){
			cache.delete();
		}
		photoUriCache = Uri.fromFile(cache);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, 
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_my, container,false);
		// Read once per view creation; when it is null no view is looked up, no listener is set
		// and bInitEnd stays false, so onReflush does nothing.
		accountVO = App.accountVO;
		
		if(accountVO!=null){
			
			Log.e(TAG, "**** Account vo: "+accountVO.debug());
			
			settingButton=(LinearLayout) view.findViewById(R.id.settingImageView);
			settingButton.setOnClickListener(this);
			
			myOrder = (RelativeLayout) view.findViewById(R.id.myOrder);
			myOrder.setOnClickListener(this);
			myFavor = (RelativeLayout) view.findViewById(R.id.myFaver);
			myFavor.setOnClickListener(this);
			myAddr = (RelativeLayout) view.findViewById(R.id.myAddr);
			myAddr.setOnClickListener(this);
			
			// 客服反馈中心
			myFeedbackService = (RelativeLayout) view.findViewById(R.id.myFeedbackService);
			myFeedbackService.setOnClickListener(this);
			
			my_reddot_iv = (ImageView) view.findViewById(R.id.my_reddot_iv);
			// Runs before observing, so the dot matches the current count without waiting for the
			// first notification.
			updateReddot();
			// Paired with deleteObserver in onDestroyView, so each recreated view registers again
			// after the previous removal.
			App.mObservable.addObserver(this);
			
			searchQrcode = (LinearLayout) view.findViewById(R.id.searchQrcode);//进入搜索页面
			searchQrcode.setVisibility(View.VISIBLE);
			searchQrcode.setOnClickListener(this);
			
			userTitle = (TextView) view.findViewById(R.id.userTitle);
			userTitle.setText(accountVO.getNick());
			userLogo = (ImageView) view.findViewById(R.id.userLogo);
			setHeadImage(accountVO.getHead_img());
			
			userLogo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getPicture();
				}
			});
			serviceTelTV = (TextView) view.findViewById(R.id.serviceTelTV);
			
			// Set once all views are bound, so onReflush may safely touch userTitle and userLogo.
			bInitEnd = true;
			// Called after every view is bound, so the reply, delivered as uiHandler message 1002,
			// finds serviceTelTV set.
			getServiceTel();
		}
		return view;
	}
	
	
	
	
	/**
	 * 视图是否已初始化
	 */
	private boolean bInitEnd = false;
	
	@Override
	public void onStart() {
		super.onStart();
	}
	

	@Override
	public void onClick(View v) {
		
		// Dispatches by view id; settings is the only row opened for a result, so a logout there
		// reaches onActivityResult, while the other rows go through switchActivity.
		switch (v.getId()) {
		case R.id.searchQrcode:
			switchActivity(MipcaActivityCapture.class,true);
			break;
		case R.id.settingImageView:
			Intent intent=new Intent(getActivity(), SystemSettingActivity.class);
			startActivityForResult(intent,REQUEST_CODE_IS_LOGOUT);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out) ;
			break;
		case R.id.myOrder:
			switchActivity(MyOrderActivity.class,true);
			break;
		case R.id.myFaver:
			switchActivity(MyFavorActivity.class,true);
			break;
		case R.id.myAddr:
			switchActivity(AddressManagerActivity.class,true);
			break;
			
		case R.id.myFeedbackService: // 客服
			switchActivity(RepairActivity.class,true);
			break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, ">>>>*** onActivityResult");
		// Album result: the picked content URI goes straight to the cropper; a cancelled pick or a
		// null intent is ignored.
		if(requestCode == REQUEST_CODE_ALBUM){
			if(resultCode == Activity.RESULT_OK && data != null){
				Log.e(TAG, ">>>>>>>>>>>>> 从相册中返回");
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
		}else if(requestCode == REQUEST_CODE_CAMERA){
			// The camera was given EXTRA_OUTPUT, so the photo is read back from photoUriCache
			// rather than from the result intent.
			if(resultCode == Activity.RESULT_OK){
				startPhotoZoom(photoUriCache);
				Log.e(TAG, ">>>>>>>>>>>>> 从拍照中返回");
			}
		}else if(requestCode == REQUEST_CODE_PHOTO_CUT){
			if(resultCode == Activity.RESULT_OK){
				if(photoUriCache != null){
					Log.e(TAG, ">>>>>>>>>>>>> 裁剪完毕");
					// cache.jpg is no longer needed once the crop has written user_header.jpg; it
					// is deleted after album picks too, where the exists check just skips it.
					File f = new File(photoUriCache.getPath());
					if(f.exists()){
						f.delete();
					}
					// Only startPhotoZoom sets photoFileName, so an empty value means no crop was
					// started and nothing is uploaded.
					if(!"".equals(photoFileName)){
						uploadHead(photoFileName);
					}
				}
			}
		}
		else if(requestCode == REQUEST_CODE_IS_LOGOUT){
			if(resultCode == RESULT_CODE_LOGOUT){
				// parentActivity is the one passed to the most recent getInstance call.
				parentActivity.goHomeFragment();
				Log.e(TAG, ">> 退出登录 ");
			}
		}
	}
	
	/**
	 * 获取图像
	 */
	private void getPicture(){
		((BaseActivity) getActivity()).createCamOrAlbumDialog(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//拍照
				if(which==0){
					// Option 0 starts the camera writing into photoUriCache; option 1 opens the
					// gallery picker. In both, a SecurityException shows the permission dialog and
					// any other failure a generic error dialog.
					try {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUriCache);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
						startActivityForResult(intent, REQUEST_CODE_CAMERA);
					} catch (SecurityException se) {
						Log.e(TAG, "无权限, "+se.getLocalizedMessage());
						noPermissionDenial();
					}catch (Exception e) {
						Log.e(TAG, "err, "+e.getLocalizedMessage(), e);
						((BaseActivity) getActivity()).createErrorDialog("无法打开相机", null);
					}
				}
				//相册
				else if(which==1){
					try {
						Intent picture = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(picture, REQUEST_CODE_ALBUM);
					} catch (SecurityException se) {
						Log.e(TAG, "无权限, "+se.getLocalizedMessage());
						noPermissionDenial();
					}catch (Exception e) {
						Log.e(TAG, "err, "+e.getLocalizedMessage(), e);
						((BaseActivity) getActivity()).createErrorDialog("无法打开相册", null);
					}
				}
			}
		});
		
	}
	
	private void noPermissionDenial(){
		((BaseActivity) getActivity()).createErrorDialog("无拍照权限", null);
	}
	
	
	/**
	 * 压缩裁剪照片
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri){
       try {
       	// Fixed name, so each crop replaces the previous user_header.jpg; the old file is deleted
       	// first so the cropper writes a new one.
       	photoFileName="user_header.jpg";
			File cache = new File(FileTools.getInstance()._cacheDir,photoFileName);
			if(cache.exists()){
				cache.delete();
			}
			Uri nUri = Uri.fromFile(cache);
			Log.e(TAG, "***** 准备裁剪: cache path: "+nUri.getPath());
           // If no activity answers this crop action, startActivityForResult throws
           // ActivityNotFoundException and the catch below shows the crop error dialog.
           Intent intent = new Intent("com.android.camera.action.CROP");  
           intent.setDataAndType(uri, "image/*");  
           // crop为true是设置在开启的intent中设置显示的view可以剪裁  
           intent.putExtra("crop", "true");  
           // aspectX aspectY 是宽高的比例,这里设置正方形  
           intent.putExtra("aspectX", 1);  
           // A 1:1 aspect with a 256 by 256 output gives a square avatar.
           intent.putExtra("aspectY", 1);  
           //设置宽高
           intent.putExtra("outputX", 256);
           intent.putExtra("outputY", 256);  
           // With return-data false the cropper writes to EXTRA_OUTPUT instead of putting a bitmap
           // in the result intent, which is why onActivityResult reads nothing from data here.
           intent.putExtra("return-data", false);
           //输出地址
           intent.putExtra(MediaStore.EXTRA_OUTPUT, nUri);  
           startActivityForResult(intent, REQUEST_CODE_PHOTO_CUT);
       } catch (Exception e) {
    	   Log.e(TAG, "<startPhotoZoom> err: "+e.getLocalizedMessage(), e);
    	   ((BaseActivity) getActivity()).createErrorDialog("无法裁剪照片", null);
       }
	}
	
	
	/**
	 * 上传头像
	 * @param filename
	 */
	private void uploadHead(final String filename){
		// Same cache path that startPhotoZoom passed to the cropper.
		final File headFile = new File(FileTools.getInstance()._cacheDir,filename);
		
		((BaseActivity) getActivity()).showWaittingDialog(new Runnable() {
			@Override
			public void run() {
				// Both callbacks close the waiting dialog first. On success the returned path
				// becomes the account's head_img, and the success dialog is given
				// updateHeadPicView, which posts message 1001 to reload the avatar.
				AccountManagerApi.getInstence().updateHeadPic(filename, headFile, new ApiCallback() {
					
					@Override
					public void onSuccess(LinkedList<BaseVO> mList,String filepath) {
						((BaseActivity) getActivity()).closeWaitingDialog(null);
						App.accountVO.setHead_img(filepath);
						((BaseActivity) getActivity()).createSuccessDialog("上传成功", updateHeadPicView);
						
					}
					
					@Override
					public void onError(int resultCode,String msg) {
						((BaseActivity) getActivity()).closeWaitingDialog(null);
						((BaseActivity) getActivity()).createErrorDialog("上传失败: "+msg, null);
					}
				});
				
			}
		});
		
	}
	
	/**
	 * Runs updates on the looper of the thread that constructs the fragment: 1001 reloads the
	 * avatar from App.accountVO, and 1002 writes the phone number carried in msg.obj; any other
	 * code is ignored.
	 */
	final Handler uiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			case 1001:
				setHeadImage(App.accountVO.getHead_img());
				break;
			case 1002:
				serviceTelTV.setText((String) msg.obj);
				break;
			}

		}
	};
	
	/**
	 * Given to the success dialog in uploadHead; it only posts 1001, so the reload goes through
	 * uiHandler whatever thread runs it.
	 */
	public final Runnable updateHeadPicView = new Runnable() {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(1001);
		}
	};
	
	/**
	 * 设置头像
	 * @param path
	 */
	private void setHeadImage(String path){
		// Null and empty paths both fall back to the default avatar; otherwise Picasso loads the
		// path, shows the same default while loading and scales the result to fit inside userLogo.
		if(path==null){
			userLogo.setImageResource(R.drawable.detail_user_deflogo);
		}else if("".equals(path)){
			userLogo.setImageResource(R.drawable.detail_user_deflogo);
		}else{
			Log.e(TAG, "头像: "+path);
			Picasso.with(getContext())
			.load(path)
			.placeholder(R.drawable.detail_user_deflogo)
            .fit()
            .centerInside()
            .into(userLogo);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Removed with the view, so a notification never reaches updateReddot after my_reddot_iv
		// is gone.
		App.mObservable.deleteObserver(this);
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the support Fragment's private child manager field by reflection after detaching;
		// if the field is missing or not writable the error is rethrown as a RuntimeException and
		// the detach crashes.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 获取客服电话
	 */
	private void getServiceTel(){
		// Only success is handled: the phone number arrives as the msg string and is posted as
		// message 1002; on error serviceTelTV is left unchanged.
		SystemManagerApi.getInstence().getServiceTel(new ApiCallback() {
			
			@Override
			public void onSuccess(LinkedList<BaseVO> mList, String msg) {
				uiHandler.obtainMessage(1002, msg).sendToTarget();
			}
			
			@Override
			public void onError(int resultCode, String msg) {
				
				
			}
		});
	}
	
	@Override
	public void onReflush() {
		super.onReflush();
		if(bInitEnd){
			accountVO = App.accountVO;
			if(accountVO!=null){
				userTitle.setText(accountVO.getNick());
				setHeadImage(accountVO.getHead_img());
			}
		}
	} 
	
	private void updateReddot(){
		// A positive pending-order count shows the dot; zero or less hides it with INVISIBLE,
		// which keeps its layout space.
		if(App.globalCheckVO.getiOrder()>0){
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
