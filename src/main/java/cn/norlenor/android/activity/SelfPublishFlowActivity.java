/*
 * Runs a three-step publish flow: a FlowViewPager holds the pages and a FlowView above it shows
 * the current step. A ProductVO passed in the launching intent picks the start page: status 9
 * opens the edit page, any other status opens the product content page, and with no product the
 * reference image is fetched first. Network callbacks post numbered messages to mHander, which
 * fills the adapter's pages and moves the flow. Picture choice runs album pick, then crop into
 * cacheFile, then downsampling, then the PicSelectedCallback given to onChoose.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.ChoosePictureListener;
import cn.norlenor.android.activity.inf.ChooseSaleTypeListener;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.activity.inf.PicSelectedCallback;
import cn.norlenor.android.adapter.SaleTypeListViewAdapter;
import cn.norlenor.android.adapter.SelfPublishFlowViewAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.file.FileTools;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.SystemManagerApi;
import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.view.FlowView;
import cn.norlenor.android.view.FlowViewPager;
import cn.norlenor.android.vo.CategoryVO;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.PublishVO;
import cn.norlenor.android.vo.SaleTypeVO;
import cn.norlenor.android.vo.base.BaseVO;
import cn.norlenor.android.vo.base.SaleReferImageVO;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * 自行发布流程页面
 *
 */
public class SelfPublishFlowActivity extends BaseActivity implements ChoosePictureListener {
	
	/**
	 * Tag for every log line written by this activity.
	 */
	private static final String TAG = "SelfPub...Activity";
	
	/** 流程标题数组 */
	private static final String[] FLOW_TITLE = {
		"发布参考",
		"详细信息",
		"发布"
	};
	/** 流程&导航适配器 */
	private SelfPublishFlowViewAdapter mViewAdapter;
	/** 分类列表 */
	private LinkedList<CategoryVO> categoryList;
	/** 流程布局容器 */
	private FlowViewPager mViewPager;
	/** 选择相册消息标志 */
	private static final int REQUEST_CODE_ALBUM = 1021;
	/** 裁剪图片消息标志 */
	private static final int REQUEST_CODE_PHOTO_CUT = 1022;
	/** 缓存目录 */
	private File cacheFile;
	/** 缓存文件名 */
	private String photoFileName = "";
	/** 图片选择回调 */
	private PicSelectedCallback picSelectCallback = null;
	/** 流程布局 */
	private RelativeLayout flowLayout = null;
	/** 流程View */
	private FlowView flowView = null;
	/** 屏幕宽度 */
	private int screenWidth;
	/** 发布的VO类 */
	private PublishVO publishVO = null;
	/** 产品VO */
	private ProductVO productVO = null;
	
	/**
	 * Order matters: getPdcType returns an index into this array taken from the top-level category
	 * position, and showProductTypeDialog gives each entry its index as id, so both sides use ids
	 * 0, 1 and 2.
	 */
	String[] PDC_TYPE_STR = {"iPhone", "iPad", "Mac"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_publish_platform);
		screenWidth = SystemUtil.getScreenWidth(this);
		publishVO = new PublishVO();
		// Directory that holds both the crop output and the re-encoded JPEG; every file name kept
		// in photoFileName is resolved against it.
		cacheFile = FileTools.getInstance().getUploadCache();
		
		((TextView)findViewById(R.id.titleTextView)).setText("自行发布");
		findViewById(R.id.backButton).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				finishActivity(null);
			}
		});
		// The extra's presence alone decides edit mode; productVO stays null otherwise, and
		// submitProduct then has no id until an upload succeeds.
		if (getIntent().getSerializableExtra("PublishProductVO") != null) {
			//	编辑产品信息
			productVO = (ProductVO)getIntent().getSerializableExtra("PublishProductVO");
		}
		//	获取分类
		categoryList = App.goodCategoryTools.categoryList;
		//	初始化控件
		mViewPager = (FlowViewPager)findViewById(R.id.flowViewPager);
		// The adapter is built before any message can be handled, because every handler case calls
		// into it.
		mViewAdapter = new SelfPublishFlowViewAdapter(this, mViewPager, screenWidth);
		mViewPager.setAdapter(mViewAdapter);
		flowLayout = (RelativeLayout)findViewById(R.id.flowLayout);
		flowView = new FlowView(this, screenWidth, FLOW_TITLE);
		flowLayout.addView(flowView);
		
		if (productVO != null) {
			// Status 9 means the existing item is edited from page 1; any other status skips
			// straight to the filled-in content page.
			Log.e(TAG, "***** product status: " + productVO.getStatus());
			// status=9 时编辑货品信息, 否则直接加载产品内容
			if (productVO.getStatus() == 9) {
				Log.e(TAG, "更新货品信息");
				//	更新货品信息
				editPdcInfo();
				publishVO.setId(productVO.getId());
				Log.e(TAG, "********* prdouct Id: " + productVO.getId());
			} else {
				// Posted rather than called directly, so the page switch runs after onCreate
				// returns; the handler reads the productVO field, not msg.obj.
				mHander.obtainMessage(2001, productVO).sendToTarget();
			}
		} else {
			// Only a new publication loads the reference image for the first page.
			getSaleReferImg();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity as the app-wide current activity each time it returns to the
		// foreground.
		App.baseActivity = this;
	}
	
	/**
	 * Created with no Looper argument during activity construction, so it binds to the main
	 * thread; API callbacks post here so that page and view changes run on the UI thread.
	 */
	final Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// Fills the first page with the single reference image fetched by getSaleReferImg.
				mViewAdapter.updateFlowOne((SaleReferImageVO)msg.obj);
				break;
			case 2001:
				//	加载产品内容
				mViewAdapter.loadProductContent(productVO);
				// Both the content load after an upload and edit-mode entry for a non-9 status
				// land here, on page 2 with step 2 marked.
				nextFlow(2, 2);
				break;
			case 2002:	//	提交成功
				// The indicator stays at step 2 while the pager moves to page 3.
				nextFlow(3, 2);
				break;
			case 2003:
				//	编辑货品信息
				mViewAdapter.updateEditPdcInfoPage(productVO);
				// Edit mode opens page 1 with step 1 marked.
				nextFlow(1, 1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * flow is the pager page index and flowNum the indicator step; they can differ, as in case
	 * 2002 (page 3, step 2). The null check allows calls before the FlowView is created.
	 */
	public void nextFlow(int flow, int flowNum) {
		mViewPager.setCurrentItem(flow);
		if (flowView != null) {
			flowView.setFlow(flowNum);
		}
	}
	
	/**
	 * 打开相册
	 */
	public void onSelectAlbum(PicSelectedCallback callback) {
		// Stored so onActivityResult can deliver the final file path to whoever asked for the
		// picture.
		picSelectCallback = callback;
		
		Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(picture, REQUEST_CODE_ALBUM);
	}

	/**
	 * 图片裁剪
	 */
	public void startPhotoZoom(Uri uri) {
		// A millisecond timestamp gives each crop a new name; any file already at that path is
		// deleted first.
		photoFileName = System.currentTimeMillis() + ".jpg";
		File cache = new File(cacheFile, photoFileName);
		if (cache.exists())
			cache.delete();
		Uri nUri = Uri.fromFile(cache);

		// Sends the picked image to the system crop action, which writes the result to nUri
		// instead of returning bitmap data in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 开启裁剪
		intent.putExtra("crop", "true");
		// 不将数据保留在Bitmap中返回
		intent.putExtra("return-data", false);
		// 裁剪后图片保存路径
		intent.putExtra("output", nUri);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_CUT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_ALBUM) {
			if (resultCode == RESULT_OK && data != null) {
				// A cancelled pick or missing data ends the flow here, with no callback.
				Log.e(TAG, ">>>>>>>>>>>>> 从相册中返回");
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
		} else if (requestCode == REQUEST_CODE_PHOTO_CUT) {
			// The empty check guards against a crop result arriving when no crop name was set in
			// this activity instance.
			if (resultCode == RESULT_OK && !"".equals(photoFileName)) {
				//	裁剪成功
				//	压缩图片
				calculateInSampleSize(photoFileName);
				//	回调
				if (picSelectCallback != null) {
					// Receives an empty string if the file no longer exists.
					picSelectCallback.onSelect(getFilePath(photoFileName));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 根据文件名获取文件路径
	 */
	private String getFilePath(String photoFileName) {
		// Empty string is the "not found" result; callers get no exception.
		String filePath = "";
		Log.e(TAG, "****photoFileName: " + photoFileName);
		File file = new File(cacheFile, photoFileName);
		if (file.exists()) {
			Log.e(TAG, "****PATH: " + file.getPath());
			filePath = file.getPath();
		}
		return filePath;
	}
	
	/**
	 * 缩小图片
	 */
	private void calculateInSampleSize(String filename) {
		FileInputStream is = null;
		try {
			File f = new File(cacheFile, filename);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			is = new FileInputStream(f);
			BitmapFactory.decodeStream(is, null, options);
			
			int scale = 1;
			int finalWidth = 400;		//	压缩至高、宽限制
			int finalHeight = 400;		//	压缩至高、宽限制
			// Doubles the scale until half the scaled size is under 400 on both sides. Example:
			// 1600x1200 gives scale 1 (800 wide, too big), scale 2 (400, not under 400), scale 4
			// (200x150, stop), so inSampleSize is 4 and the decode is about 400x300.
			while (true) {
				if (options.outWidth / scale / 2 < finalWidth &&
					options.outHeight / scale / 2 < finalHeight) {
					break;
				}
				scale *= 2;
			}
			
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;
			
			// The first stream was read by the bounds-only pass, so it is closed and the real
			// decode opens a fresh one.
			is.close();
			is = new FileInputStream(f);
			// With inJustDecodeBounds off, BitmapFactory overwrites outWidth and outHeight with
			// the decoded size, so the next line copies the full decoded bitmap.
			Bitmap src = BitmapFactory.decodeStream(is, null, options);
			Log.e(TAG, "*** 原图片大小：" + "w: " + src.getWidth() + ", h: " + src.getHeight());
			src = Bitmap.createBitmap(src, 0, 0, options.outWidth, options.outHeight, null, true);
			Log.e(TAG, "*** 压缩后图片大小：w: " + src.getWidth() + ", h: " + src.getHeight());
			
			// The old crop file is deleted only after the new JPEG has been written, so a failed
			// write leaves the crop file in place.
			String nf = saveJpeg(src);
			f.delete();
			photoFileName = nf;
			Log.e(TAG, "**** 新文件名: " + photoFileName);
		} catch (Exception e) {
			//	压缩失败时保留原文件
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Bitmap转JPG
	 */
	protected String saveJpeg(Bitmap bitmap) throws IOException {
		// Names the output by timestamp in cacheFile; quality 80 JPEG. Both exceptions are
		// rethrown so calculateInSampleSize keeps the uncompressed crop.
		String filename = System.currentTimeMillis() + ".jpg";
		File output = new File(cacheFile, filename);
		
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(output));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} catch (FileNotFoundException e) {
			throw e;	//	出错时交给调用方, 保留原文件
		} catch (IOException e) {
			throw e;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return filename;
	}
	
	@Override
	public void onChoose(PicSelectedCallback callback) {
		// Picture requests from the pages go straight to the album picker.
		onSelectAlbum(callback);
	}
	
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		// Returns the DATA column of the first row; managedQuery hands the cursor's lifecycle to
		// the activity.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	/**
	 * 获取参考图片
	 */
	public void getSaleReferImg() {
		
		showWaittingDialog(new Runnable() {
			@Override
			public void run() {
				// Only the first returned image is used; an empty list closes the dialog and
				// leaves page one unfilled.
				SystemManagerApi.getInstence().getSaleReferImages(new ApiCallback() {
					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg) {
						
						closeWaitingDialog(null);
						if (mList.size() > 0) {
							SaleReferImageVO vo = (SaleReferImageVO) mList.get(0);
							mHander.obtainMessage(1001, vo).sendToTarget();
						}
					}
					
					@Override
					public void onError(int resultCode, String msg) {
						closeWaitingDialog(null);
						createErrorDialog(msg, null);
					}
				});
			}
		});
	}
	
	/**
	 * 获取VO类
	 */
	public PublishVO getPublishVO() {
		// The adapter's pages fill this shared object before uploadPdcInformation sends it.
		return publishVO;
	}
	
	/**
	 * 显示详细分类信息选人对话框
	 * 
	 * @param saleId			分类下标
	 * @param listener			回调接口
	 */
	public void showSaleTypeDialog(int saleId, ChooseSaleTypeListener listener) {
		// The dialog lists second-level or flattened third-level categories of the chosen
		// top-level index; see getSaleTypeList.
		LinkedList<SaleTypeVO> saleTypeList = getSaleTypeList(saleId);
		
		RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.dialog_sale_type, null);
		
		ListView listView = (ListView)layout.findViewById(R.id.typeListView);
		SaleTypeListViewAdapter mAdapter = new SaleTypeListViewAdapter(this, 0, saleTypeList);
		mAdapter.setChooseSaleTypeListener(listener);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(mAdapter);
		showBaseDialog("产品名称", layout, null, LayoutParams.WRAP_CONTENT, SystemUtil.dip2px(this, 320));
	}
	
	/**
	 * 显示产品类别
	 */
	public void showProductTypeDialog(ChooseSaleTypeListener listener) {
		// Ids are the array positions 0..2, matching the index getPdcType returns.
		LinkedList<SaleTypeVO> saleTypeList = new LinkedList<SaleTypeVO>();
		int idx = 0;
		for (String s : PDC_TYPE_STR) {
			SaleTypeVO svo = new SaleTypeVO();
			svo.setId(idx);
			svo.setType(s);
			saleTypeList.add(svo);
			idx++;
		}
		
		RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.dialog_sale_type, null);
		
		ListView listView = (ListView)layout.findViewById(R.id.typeListView);
		SaleTypeListViewAdapter mAdapter = new SaleTypeListViewAdapter(this, 0, saleTypeList);
		mAdapter.setChooseSaleTypeListener(listener);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(mAdapter);
		showBaseDialog("产品类别", layout, null, LayoutParams.WRAP_CONTENT, SystemUtil.dip2px(this, 320));
	}
	
	/**
	 * 上传货品信息
	 */
	public void uploadPdcInformation() {
		showWaittingDialog(new Runnable() {
			@Override
			public void run() {
				// A non-zero id from edit mode or an earlier upload goes with the request; the
				// boolean argument is always true here.
				Log.e(TAG, "<<<*******>>> publisVO id: " + publishVO.getId());
				AccountManagerApi.getInstence().submitPubPdcInfo(publishVO, true, new ApiCallback() {
					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg) {
						closeWaitingDialog(null);
						
						// A non-empty msg is taken as the new numeric id, so a second upload
						// refers to the same entry.
						if (!"".equals(msg)) {
							//	设置最新投稿ID
							publishVO.setId(Integer.parseInt(msg));
						}
						
						if (mList.size() > 0) {
							// The returned product replaces productVO; this is what submitProduct
							// later submits by id.
							productVO = (ProductVO)mList.get(0);
							mHander.obtainMessage(2001, productVO).sendToTarget();
						}
					}
					
					@Override
					public void onError(int resultCode, String msg) {
						closeWaitingDialog(null);
						
						createErrorDialog(msg, null);
					}
				});
			}
		});
	}
	
	/**
	 * 提交产品
	 */
	public void submitProduct() {
		//	弹出确定取消框
		createConfirmDialog("确定发布？", "确定", new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				showWaittingDialog(new Runnable() {
					@Override
					public void run() {
						// Needs productVO set, either from the launching intent or from a
						// successful upload.
						AccountManagerApi.getInstence().submitProduct(productVO.getId(), new ApiCallback() {
							@Override
							public void onSuccess(LinkedList<BaseVO> mList, String msg) {
								
								closeConfirmDialog();
								closeWaitingDialog(null);
								// Success moves to the final page; both outcomes close the confirm
								// dialog first.
								mHander.sendEmptyMessage(2002);
							}
							
							@Override
							public void onError(int resultCode, String msg) {
								
								closeConfirmDialog();
								closeWaitingDialog(null);
								createErrorDialog(msg, null);
							}
						});
					}
				});
			}
		}, "取消");
	}
	
	/**
	 * 编辑货品信息
	 */
	public void editPdcInfo() {
		// Posted, so the edit page opens after onCreate sets publishVO's id.
		mHander.obtainMessage(2003, productVO).sendToTarget();
	}
	
	/**
	 * 成功页面
	 */
	public void success() {
		finishActivity(null);
	}
	
	/**
	 * 获取类型列表
	 */
	private LinkedList<SaleTypeVO> getSaleTypeList(int idx) {
		LinkedList<SaleTypeVO> saleTypeList = new LinkedList<SaleTypeVO>();
		
		// idx must be a valid top-level position in categoryList.
		CategoryVO mainvo = categoryList.get(idx);
		LinkedList<CategoryVO> subCategoryList = mainvo.getSubCategory();
		// Top-level index 0 lists its direct children; any other index flattens every grandchild.
		// Example: children A with x and y, and B with z, give x, y, z.
		if (idx == 0) {
			//	直接取二级分类
			for (CategoryVO subvo : subCategoryList) {
				SaleTypeVO svo = new SaleTypeVO();
				svo.setId(subvo.getId());
				svo.setType(subvo.getLabel());
				saleTypeList.add(svo);
			}
		} else {
			//	取三级分类
			for (CategoryVO subvo : subCategoryList) {
				LinkedList<CategoryVO> third = subvo.getSubCategory();
				for (CategoryVO thvo : third) {
					SaleTypeVO svo = new SaleTypeVO();
					svo.setId(thvo.getId());
					svo.setType(thvo.getLabel());
					saleTypeList.add(svo);
				}
			}
		}
		
		return saleTypeList;
	}
	
	/**
	 * 获取产品类别
	 * 
	 * @param saleType
	 * @param id
	 */
	public SaleTypeVO getPdcType(String saleType, int id) {
		// idx counts top-level categories walked so far and becomes the returned type index.
		int idx = 0;
		for (CategoryVO main : categoryList) {
			LinkedList<CategoryVO> sub = main.getSubCategory();
			for (CategoryVO sec : sub) {
				// A second-level category with children is matched by its children's ids; a leaf
				// is matched by its own id. Example: a match under the second top-level category
				// returns id 1, type "iPad".
				if (sec.getSubCategory().size() > 0) {
					LinkedList<CategoryVO> thSub = sec.getSubCategory();
					for (CategoryVO th : thSub) {
						if (th.getId() == id) {
							SaleTypeVO svo = new SaleTypeVO();
							svo.setType(PDC_TYPE_STR[idx]);
							svo.setId(idx);
							return svo;
						}
					}
				} else {
					if (sec.getId() == id) {
						SaleTypeVO svo = new SaleTypeVO();
						svo.setType(PDC_TYPE_STR[idx]);
						svo.setId(idx);
						return svo;
					}
				}
			}
			idx++;
		}
		// No category in the tree carries the id.
		return null;
	}
}
