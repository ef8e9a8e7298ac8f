/*
 * Shows one product passed in the intent extra "ProductVO": title, price, id, favourite state,
 * intro text and images, inspection dialogs and a comment list loaded page by page. Favourite
 * changes go to AccountManagerApi, and the callbacks post codes to uiHandler, which updates the
 * views and the product's fav flag. Comments are fetched through getPdcChatTree in pages of
 * PAGE_COUNT, appended to the shared feedList and pushed to the adapter by uiHandler.
 * feedbackUpdateLock keeps the scroll-to-bottom listener from starting a second fetch while one is
 * pending. Results from the feedback, reply and buy screens come back through onActivityResult,
 * which reloads comments or finishes with the product id.
 */
package cn.norlenor.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.adapter.FaceCheckViewPagerAdapter;
import cn.norlenor.android.adapter.FuncCheckGridViewAdapter;
import cn.norlenor.android.adapter.MyListViewAdapter;
import cn.norlenor.android.adapter.ParamsRecyclerViewAdapter;
import cn.norlenor.android.adapter.ProductFeedbackListViewAdapter;
import cn.norlenor.android.adapter.value.ProductParams;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.ProductManagerApi;
import cn.norlenor.android.util.Global;
import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.view.DotView;
import cn.norlenor.android.view.MyListView;
import cn.norlenor.android.view.MyScrollView;
import cn.norlenor.android.vo.ChatVO;
import cn.norlenor.android.vo.DescVO;
import cn.norlenor.android.vo.FuncVO;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

/***
 * 
 * 产品详情页 功能:加载产品图片,详细参数,互动留言
 * 
 *
 */
public class ProductDetailActivity extends BaseActivity {
	private static final String TAG = "ProductDetailActivity";
	/**
	 * Request codes for the screens started with startActivityForResult; onActivityResult tells
	 * the returning screen apart by these values.
	 */
	private static final int REQUEST_CODE_FEEDBACK_UPDATE = 1000;
	private static final int REQUEST_CODE_FEEDBACK_REPLAY = 1001;
	private static final int REQUEST_CODE_BUY_IT = 3003;
	/**
	 * Page size for each comment fetch, used both as the limit and as the amount the offset can
	 * grow per page.
	 */
	private static final int PAGE_COUNT = 5;

	/**
	 * Product read from the launching intent; every view and request below reads it, and onCreate
	 * stops early when it is missing.
	 */
	private ProductVO productVO = null;
	private ImageView favImageview;
	private TextView favTextView;
	private TextView pdcIntroTextView;
	private MyScrollView myScrollView = null;
	private MyListView pdcIntroListView;
	private MyListView pdcFeedbackListView;

	private ViewPager faceCheckViewPager = null;
	private FaceCheckViewPagerAdapter faceCheckAdapter = null;
	private TextView loadingTV = null;
	private LinearLayout funcCheck;
	private LinkedList<String> picList;
	private LinkedList<ChatVO> feedList;
	private MyListViewAdapter myListViewAdapter;
	private ProductFeedbackListViewAdapter pdcFeedbackViewAdapter;
	private Button buyButton = null;

	private LinearLayout faceCheck, showParams;
	private LinearLayout checkLayout;
	private TextView productTitleTV, priceTV, productNO;

	/**
	 * Screen width in pixels, read once and passed to the function-check grid and the face-check
	 * dot view for sizing.
	 */
	private int screenWidth;

	/**
	 * Count of comments already loaded, sent as the offset of the next page; reset to 0 whenever
	 * the list is reloaded from the start.
	 */
	private int feedback_offset = 0;
	/**
	 * True while a comment fetch is pending; set in getPdcChatTree and cleared on an empty page,
	 * on error, or once uiHandler has applied a non-empty page.
	 */
	private boolean feedbackUpdateLock = false;
	private LinkedList<ProductParams> paramsList;
	/**
	 * 999 is the sentinel for "no favourite change to report"; the back button only sets a result
	 * when the value differs from it.
	 */
	private int iResult = 999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_product_detail);

		screenWidth = SystemUtil.getScreenWidth(this);
		// 初始化用户评论列表
		feedList = new LinkedList<ChatVO>();

		// Without a product there is nothing to show, so the activity closes before any view is
		// looked up.
		productVO = (ProductVO) getIntent().getSerializableExtra("ProductVO");
		if (productVO == null) {
			finishActivity(null);
			return;
		}

		// MyScrollView监听器
		myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
		myScrollView.setOnBorderListener(new MyScrollView.OnBorderListener() {
			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				// The lock drops repeated bottom events while a page is in flight, so the same
				// offset is never requested twice at once.
				if (feedbackUpdateLock == false) {
					Log.e(TAG, "****** 滑倒最下层了 *******");
					feedbackUpdateLock = true;
					getPdcChatTree(feedback_offset, PAGE_COUNT);
				}
			}
		});

		// 页面内容
		productTitleTV = (TextView) findViewById(R.id.productTitleTV);
		priceTV = (TextView) findViewById(R.id.priceTV);
		productNO = (TextView) findViewById(R.id.productNO);
		// Title joins type, capacity and colour with single spaces, so a 64G black item of type X
		// reads "X 64G black".
		productTitleTV.setText(productVO.getType() + " " + productVO.getCapacity() + " " + productVO.getColor());
		priceTV.setText(productVO.getPrice());
		productNO.setText(productVO.getId() + "");

		// 是否收藏过该商品
		favImageview = (ImageView) findViewById(R.id.favImageview);
		favTextView = (TextView) findViewById(R.id.favTextview);
		// Only the favourited look needs setting here; the layout's default is taken as the
		// not-favourited state.
		if (productVO.getFav() > 0) {
			favImageview.setImageResource(R.drawable.shoucang01);
			favTextView.setText("已收藏");
		}

		picList = new LinkedList<String>();
		pdcIntroTextView = (TextView) findViewById(R.id.pdcIntroText);
		pdcIntroListView = (MyListView) findViewById(R.id.picListView);
		pdcIntroListView.setFocusable(false);
		pdcFeedbackListView = (MyListView) findViewById(R.id.feedbackListView);
		pdcFeedbackListView.setFocusable(false);
		pdcFeedbackListView.setSelected(true);

		// Must run after feedList, picList and all three intro and feedback views are assigned,
		// since it binds adapters to them.
		loadProductContent();

		checkLayout = (LinearLayout) findViewById(R.id.checkLayout);
		showParams = (LinearLayout) findViewById(R.id.showParams);
		showParams.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				showParamsDialog();
			}
		});
		faceCheck = (LinearLayout) findViewById(R.id.faceCheck);
		faceCheck.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				showFaceCheckDialog();
			}
		});

		funcCheck = (LinearLayout) findViewById(R.id.funcCheck);
		funcCheck.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				showFuncCheckDialog();
			}
		});

		// Products with inspection 0 hide both the parameter entry and the check section, so
		// neither dialog can be opened for them.
		if (productVO.getInspection() == 0) {
			showParams.setVisibility(View.GONE);
			checkLayout.setVisibility(View.GONE);
		}

		// 返回
		findViewById(R.id.backButton).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The result is set only for a successful cancel, passing the product id; if the
				// item was favourited again afterwards, doAddFavor has restored 999 and nothing is
				// reported.
				if (iResult != 999) {
					// 取消收藏，OK
					if (iResult == MyFavorActivity.RESULT_CODE_CANCEL_FAVOR_SUCCESS) {
						Intent intent = new Intent();
						intent.putExtra("ProductID", productVO.getId());
						setResult(iResult, intent);
					}
				}
				finishActivity(null);
			}
		});

		// 收藏按钮
		findViewById(R.id.addFavor).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Favourite, feedback and buy actions all require a login; without one the login
				// screen is opened under REQUEST_CODE_LOGIN and the action is not retried here.
				if (!App.isLogin) {
					pushActivity(LoginActivity.class, REQUEST_CODE_LOGIN);
				} else {
					// The fav flag decides the direction: above 0 asks to cancel, otherwise asks
					// to add; uiHandler keeps it in step after each successful call.
					if (productVO.getFav() > 0) {
						cancelFavorConfirm(productVO.getId());
					} else {
						addFavorConfirm(productVO.getId());
					}
				}
			}
		});

		// 留言按钮
		findViewById(R.id.feedbackBtn).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (!App.isLogin) {
					pushActivity(LoginActivity.class, REQUEST_CODE_LOGIN);
				} else {
					goFeedbackPage();
				}
			}
		});

		// 立即购买
		buyButton = (Button) findViewById(R.id.buyNow);
		// status 为 9 值表示商品在售状态
		if (productVO.getStatus() == 9) {
			buyButton.setVisibility(View.VISIBLE);
		} else {
			buyButton.setVisibility(View.INVISIBLE);
		}
		// The listener is attached even when the button is invisible, but an invisible view cannot
		// be tapped. Below this, the parameter rows are built and the first comment page (offset
		// 0) is requested.
		buyButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (!App.isLogin) {
					pushActivity(LoginActivity.class, REQUEST_CODE_LOGIN);
				} else {
					Log.e(TAG, "**** 立即购买");
					goBuyPage();
				}
			}
		});

		// 基础参数
		loadParamsList();

		// 获取评论信息列表
		getPdcChatTree(feedback_offset, PAGE_COUNT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the app's current activity each time it comes to the front.
		App.baseActivity = this;
	}

	// 获取基础参数
	private void loadParamsList() {
		// Builds the rows for the parameter dialog in display order. Header rows use the (true,
		// title, true) form; value rows take a label from Global.PRODUCT_DETAIL_PARAMS and a value
		// from the product under the same key. Only the last row, "other", passes true as its
		// final flag.
		paramsList = new LinkedList<ProductParams>();
		// 基础参数
		paramsList.add(new ProductParams(true, "基础参数", true));
		paramsList.add(
				new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("type"), productVO.getDetailParamsByKeys("type"), false));
		paramsList.add(
				new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("net"), productVO.getDetailParamsByKeys("net"), false));
		paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("version"),
				productVO.getDetailParamsByKeys("version"), false));
		paramsList.add(
				new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("color"), productVO.getDetailParamsByKeys("color"), false));
		paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("capacity"),
				productVO.getDetailParamsByKeys("capacity"), false));
		paramsList
				.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("new_pct"), productVO.getDetailParamsByKeys("new_pct"), false));

		// 屏幕信息
		paramsList.add(new ProductParams(true, "屏幕信息", true));
		paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("display_size"),
				productVO.getDetailParamsByKeys("display_size"), false));
		paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("display_resolution"),
				productVO.getDetailParamsByKeys("display_resolution"), false));
		paramsList.add(
				new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("weight"), productVO.getDetailParamsByKeys("weight"), false));
		paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("size"), productVO.getDetailParamsByKeys("size"), false));

		// 硬件信息
		paramsList.add(new ProductParams(true, "硬件信息", true));
		paramsList.add(
				new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("camera"), productVO.getDetailParamsByKeys("camera"), false));
		paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("camera_front"),
				productVO.getDetailParamsByKeys("camera_front"), false));
		paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("bluetooth"),
				productVO.getDetailParamsByKeys("bluetooth"), false));
		paramsList
				.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("chip"), productVO.getDetailParamsByKeys("chip"), false));

		// 其它
		paramsList.add(new ProductParams(true, "其它", true));
		paramsList
				.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("other"), productVO.getDetailParamsByKeys("other"), true));
	}

	/**
	 * 根据商品详情数据来加载内容数据
	 * 
	 */
	private void loadProductContent() {
		// Splits the description entries by key: "text" values are joined with no separator,
		// "image" values go to picList, any other key is skipped. For entries text "A", image
		// "u1", text "B" the intro reads "AB" and the image list holds only "u1".
		StringBuffer sb = new StringBuffer();
		LinkedList<DescVO> details = productVO.getDetailsData();
		// 遍历商品介绍列表
		for (DescVO descVO : details) {
			// 加载文字说明
			if (descVO.getKey().equals("text")) {
				sb.append(descVO.getValue());
			} else if (descVO.getKey().equals("image")) {
				picList.add(descVO.getValue());
			}
		}
		// 显示文字说明
		pdcIntroTextView.setText(sb.toString());
		// 添加图片列表数据
		myListViewAdapter = new MyListViewAdapter(this, 0, picList);
		pdcIntroListView.setAdapter(myListViewAdapter);

		// 添加评论列表
		pdcFeedbackViewAdapter = new ProductFeedbackListViewAdapter(this, pdcFeedbackListView, 0, feedList);
		pdcFeedbackListView.setAdapter(pdcFeedbackViewAdapter);
	}

	// 显示功能检测详情
	private void showFuncCheckDialog() {
		LinkedList<FuncVO> voL = productVO.getFuncList();
		// A product without function data still opens the dialog, showing an empty grid instead of
		// failing on a null list.
		if (voL == null) {
			voL = new LinkedList<FuncVO>();
		}
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_func_check, null);
		GridView gv = (GridView) layout.findViewById(R.id.funcTable);

		FuncCheckGridViewAdapter gridViewAdapter = new FuncCheckGridViewAdapter(ProductDetailActivity.this, 0, voL, screenWidth);
		gv.setAdapter(gridViewAdapter);

		showBaseDialog("功能检测", layout, new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
			}
		}, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * loadingTV stays null until the face-check dialog has been opened once, so the null check
	 * covers a call before that.
	 */
	public void closeProgressBar() {
		if (loadingTV != null) {
			loadingTV.setVisibility(View.INVISIBLE);
		}
	}

	// 显示外观检测详情
	private void showFaceCheckDialog() {
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_face_check, null);

		RelativeLayout dotLayout = (RelativeLayout) layout.findViewById(R.id.dotLayout);
		// The dot view is sized to the screen width less 32dp converted to pixels; if dip2px gives
		// 96 for 32dp, a 1080 px screen yields 984.
		DotView dotView = new DotView(ProductDetailActivity.this, screenWidth - SystemUtil.dip2px(ProductDetailActivity.this, 32.0F), 0);
		dotLayout.addView(dotView);

		faceCheckViewPager = (ViewPager) layout.findViewById(R.id.faceViewPager);
		faceCheckAdapter = new FaceCheckViewPagerAdapter(ProductDetailActivity.this, null, faceCheckViewPager, 0, dotView, productVO);

		loadingTV = (TextView) layout.findViewById(R.id.loadingTV);
		// When the adapter reports a data change, code 1003 goes through uiHandler so the loading
		// text is hidden on the main thread.
		faceCheckAdapter.setNotityDataChangedListener(new Runnable() {
			@Override
			public void run() {
				uiHandler.sendEmptyMessage(1003);
			}
		});

		showBaseDialog("外观检测", layout, new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The pager adapter is not attached here; the task attaches it only after the
				// dialog has been shown.
				FaceCheckAsyncTask task = new FaceCheckAsyncTask();
				task.execute(0);
			}
		}, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	// 显示商品的详细参数
	private void showParamsDialog() {
		// Reuses paramsList from onCreate, so every opening of the dialog shows the same rows.
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_params_detail, null);
		RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.paramsListView);
		// 固定子孩子大小
		recyclerView.setHasFixedSize(true);
		// 获得一个布局管理器
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(ProductDetailActivity.this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);
		// 给RecyclerView设置适配器
		ParamsRecyclerViewAdapter adapter = new ParamsRecyclerViewAdapter(ProductDetailActivity.this, paramsList);
		recyclerView.setAdapter(adapter);
		// 设置动画
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		showBaseDialog("详细参数", layout, new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
			}
		}, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	// 收藏提示与收藏
	private void addFavorConfirm(final int product_id) {
		// The server call starts only after the user confirms, and the confirm dialog is closed
		// before the waiting dialog opens.
		createConfirmDialog("确认加入收藏?", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeConfirmDialog();
				doAddFavor(product_id);
			}
		}, "取消");
	}

	/**
	 * The server call runs inside the runnable handed to showWaittingDialog, and both callbacks
	 * close the waiting dialog. An error just closes it with no message, unlike cancelFav.
	 */
	private void doAddFavor(final int pid) {
		showWaittingDialog(new Runnable() {
			@Override
			public void run() {
				// 调用服务器
				AccountManagerApi.getInstence().addFav(pid, new ApiCallback() {
					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg) {
						closeWaitingDialog(null);
						// Added again after a cancel: the back button reports no change.
						iResult = 999;
						uiHandler.sendEmptyMessage(1001);
					}

					@Override
					public void onError(int resultCode, String msg) {
						closeWaitingDialog(null);
					}
				});
			}
		});
	}

	private void cancelFavorConfirm(final int product_id) {
		createConfirmDialog("确认取消收藏?", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeConfirmDialog();
				cancelFav(product_id);
			}
		}, "取消");
	}

	/**
	 * Mirrors doAddFavor: on success, code 1002 flips the view to the not-favourited state; on
	 * error the server message is shown in an error dialog.
	 */
	public void cancelFav(final int product_id) {
		showWaittingDialog(new Runnable() {
			@Override
			public void run() {
				// 调用服务器
				AccountManagerApi.getInstence().cancelFav(product_id, new ApiCallback() {
					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg) {
						closeWaitingDialog(null);
						// 3210 replaces the 999 sentinel, so the back button later reports that
						// this product was removed from favourites, unless it is added again.
						iResult = MyFavorActivity.RESULT_CODE_CANCEL_FAVOR_SUCCESS;
						uiHandler.sendEmptyMessage(1002);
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
	 * Created in a field initializer while the activity is built on the main thread, so it runs on
	 * the main looper; API callbacks send codes here so views are only touched there. It overrides
	 * dispatchMessage, so messages are handled without the default dispatch.
	 */
	final Handler uiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				Log.e(TAG, ">>>>>>>change fav");
				favImageview.setImageResource(R.drawable.shoucang01);
				favTextView.setText("已收藏");
				// Updating the cached flag makes the next tap on the favourite button take the
				// cancel path, and the reverse for code 1002.
				productVO.setFav(1);
				showToast("已收藏.", Toast.LENGTH_SHORT);
				break;
			case 1002:
				favImageview.setImageResource(R.drawable.shoucang);
				favTextView.setText("收藏");
				productVO.setFav(0);
				showToast("已取消收藏.", Toast.LENGTH_SHORT);
				break;
			case 1003:
				closeProgressBar();
				break;
			case 2001:
				// The lock is released only after the adapter has received the grown list, so a
				// bottom event cannot fetch again before the new rows are applied.
				pdcFeedbackViewAdapter.updateList(feedList);
				feedbackUpdateLock = false;
				break;
			}
		};
	};

	/**
	 * Does no work in the background; it only defers attaching the face-check adapter until after
	 * the task completes on the main thread.
	 */
	class FaceCheckAsyncTask extends AsyncTask<Integer, Void, Object> {
		@Override
		protected Object doInBackground(Integer... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			if (faceCheckViewPager == null || faceCheckViewPager == null) {
				return;
			}
			// Attaching is posted to the pager's queue, so it runs after the dialog's current
			// layout pass.
			faceCheckViewPager.post(new Runnable() {
				@Override
				public void run() {
					faceCheckViewPager.setAdapter(faceCheckAdapter);
					faceCheckAdapter.notifyDataSetChanged();
				}
			});

			Log.e(TAG, "*****************************");
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// 获取留言相关信息
	public void getPdcChatTree(int offset, int limit) {
		// Taking the lock here also covers the first load and the reloads from onActivityResult,
		// not just the scroll listener. The API takes limit before offset, the reverse of this
		// method's parameters.
		feedbackUpdateLock = true;
		ProductManagerApi.getInstence().getPdcChatTree(this.productVO.getId(), limit, offset, new ApiCallback() {
			@Override
			public void onSuccess(LinkedList<BaseVO> mList, String msg) {
				// An empty page leaves the offset unchanged and only frees the lock, so reaching
				// the bottom again asks for the same offset once more.
				if (mList.size() > 0) {
					LinkedList<ChatVO> chatLs = new LinkedList<ChatVO>();
					for (BaseVO vo : mList) {
						chatLs.add((ChatVO) vo);
					}

					Log.e(TAG, "**** 获取商品留言成功, 新增数据条数: " + chatLs.size());
					// The offset grows by the rows actually received: from 0, a page of 5 makes it
					// 5, and a following page of 3 makes it 8.
					feedback_offset += chatLs.size();
					feedList.addAll(chatLs);
					// 更新列表
					uiHandler.sendEmptyMessage(2001);
				} else {
					feedbackUpdateLock = false;
				}
			}

			@Override
			public void onError(int resultCode, String msg) {
				Log.e(TAG, "**** 获取商品留言异常, msg: " + msg);
				// Freeing the lock on error lets the next bottom event retry the same offset.
				feedbackUpdateLock = false;
			}
		});
	}

	/**
	 * The whole product travels to the feedback screen; on RESULT_OK under
	 * REQUEST_CODE_FEEDBACK_UPDATE the comment list is reloaded from the start.
	 */
	private void goFeedbackPage() {
		Intent intent = new Intent(getApplicationContext(), ProductFeedbackActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ProductVO", productVO);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_FEEDBACK_UPDATE);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	private void goBuyPage() {
		Intent intent = new Intent(getApplicationContext(), ProductOrderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ProductVO", productVO);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_BUY_IT);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both comment reloads reset the offset and clear the shared list before fetching offset
		// 0, so the first page replaces the old rows instead of being appended after them.
		if (requestCode == REQUEST_CODE_FEEDBACK_UPDATE) {
			if (resultCode == RESULT_OK) {
				// 提交评论信息后, 更新评论列表
				feedbackUpdateLock = true;
				Log.e(TAG, ">>>>> 更新评论列表 <<<<");
				feedback_offset = 0;
				feedList.clear();
				getPdcChatTree(0, PAGE_COUNT);
			}
		} else if (requestCode == REQUEST_CODE_FEEDBACK_REPLAY) {
			// 回复评论
			if (resultCode == RESULT_OK) {
				Log.e(TAG, ">>>>> 有回复评论 <<<<");
				feedback_offset = 0;
				feedList.clear();
				getPdcChatTree(0, PAGE_COUNT);
			}
		} else if (requestCode == REQUEST_CODE_BUY_IT) {
			// A successful purchase passes the product id back as "goods_id" and closes this
			// screen with the reverse slide animation.
			if (resultCode == RESULT_OK) {
				// 购买成功返回
				Log.e(TAG, "********************** <<<<<<<<<<<<<<<<<<<<<<<<<<");
				Intent intent = new Intent();
				intent.putExtra("goods_id", productVO.getId());
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		}
		// The parent handler runs after every branch, including the one that has just called
		// finish.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/***
	 * 评论, 如无登录用户, 跳转至登录页面, 登录成功后则跳转至留言回复页面 点击回复按钮后调用
	 * 
	 * @param chatVO
	 */
	public void replayFeedback(ChatVO chatVO) {
		// On success the reply screen gets the product id as "ProductId" and the chosen comment as
		// "ChatVO"; a RESULT_OK under REQUEST_CODE_FEEDBACK_REPLAY reloads the comments from
		// offset 0.
		if (!App.isLogin) {
			pushActivity(LoginActivity.class, REQUEST_CODE_LOGIN);
		} else {
			Intent intent = new Intent(getApplicationContext(), ReplayFeedbackActivity.class);
			intent.putExtra("ProductId", productVO.getId());
			Bundle bundle = new Bundle();
			bundle.putSerializable("ChatVO", chatVO);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_FEEDBACK_REPLAY);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

}
