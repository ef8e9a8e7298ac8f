/*
 * Builds a six-page pager flow for publishing a product: entering product details and pictures,
 * waiting for a price, entering shipping details, waiting for inspection, a preview with a publish
 * button, and a success page. The constructor inflates the pages two at a time into viewList, so
 * each page's position equals one of the index constants below. Button handlers check the form
 * fields, copy them into the activity's PublishVO, and pass uploads and dialogs to
 * PlatformPublishFlowActivity. Network callbacks and picker buttons post message codes to
 * mHandler, which opens the dialogs and fills the address labels on the main looper.
 */
package cn.norlenor.android.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.PlatformPublishFlowActivity;
import cn.norlenor.android.activity.inf.AddressChooseCallback;
import cn.norlenor.android.activity.inf.ChooseSaleTypeListener;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.SystemManagerApi;
import cn.norlenor.android.view.FlowViewPager;
import cn.norlenor.android.view.MyGridView;
import cn.norlenor.android.view.MyListView;
import cn.norlenor.android.vo.AddressVO;
import cn.norlenor.android.vo.DescVO;
import cn.norlenor.android.vo.PostAddrVO;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.PublishVO;
import cn.norlenor.android.vo.SaleTypeVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

public class PlatformPublishFlowViewAdapter extends PagerAdapter {
	private static final String TAG = "PPFViewAdapter";

	/**
	 * Page positions in viewList; the order in which the constructor calls the init methods makes
	 * position 0 through 5 line up with these values.
	 */
	public static final int WRITE_INFO = 0;
	// 填写信息
	public static final int WAITING_PRICE = 1;
	// 等待估价
	public static final int WRITE_EXPRESS = 2;
	// 等待快递寄货
	public static final int WAITING_GOODS = 3;
	// 等待验货
	public static final int PUBLISH_PREVIEW = 4;
	// 预览/发布
	public static final int PUBLISH_SUCCESS = 5;

	/**
	 * Owning activity; every upload, dialog and page change is passed to it.
	 */
	private PlatformPublishFlowActivity mParent;
	// 画面父控件

	private PublishVO publishVO;

	/**
	 * Filled only in the constructor; getCount and instantiateItem read pages straight from it by
	 * position.
	 */
	private LinkedList<View> viewList;
	// The view list
	private FlowViewPager mViewPager;

	/** Flow one element **/
	private EditText pdcNameET; // 产品名称
	private EditText pdcTypeET; // 型号
	private EditText pdccolorET; // 颜色
	private EditText pdcsizeET; // 大小
	private EditText priceET; // 报价
	private EditText contentET; // 描述
	private Button pdcnameButton;
	private Button pdcTypeButton;
	private Button addressButton;
	private RadioGroup radioGroup;

	/** Flow two element **/
	private EditText expressCom; // 快递公司
	private EditText devinumET; // 快递单号
	private EditText nameET; // 姓名
	private EditText phoneET; // 手机号
	private EditText addressET; // 收货地址
	private TextView postAddr; // 发货地址

	private TextView postTel;
	private Button expresscomButton;

	/** Flow four element **/
	private LinearLayout funcCheck;
	private LinearLayout faceCheck;
	private LinearLayout showParams;

	/**
	 * Stays null until getPosAddrVO's request succeeds, and updatePostAddr does nothing while it
	 * is null.
	 */
	private PostAddrVO postAddrVO;
	// 官方待发货地址

	private TextView productTitleTV; // 产品型号
	private TextView productNO; // 产品ID
	private TextView priceTV; // 价格
	private TextView pdcIntroText; // 描述信息

	private MyGridView mGridView = null;
	private UploadPicGridViewAdapter gridViewAdapter = null;
	// 上传界面控件

	private LinkedList<String> uploadPicList = new LinkedList<String>();
	// 上传的图片列表

	private int _saleTypeIdx = 0;
	/**
	 * -1 means no category has been chosen yet, and createSaleTypeDialog refuses to open until it
	 * changes.
	 */
	private int _pdcTypeIdx = -1; // 产品种类idx
	/**
	 * Set to 0 by the new-condition radio and 1 by the second-hand radio; it starts at 1, so the
	 * item counts as second-hand until the user picks otherwise.
	 */
	private int iOld = 1;
	// 是否为全新
	private int screenWidth;

	/**
	 * Filled from the express dialog's onChoose and sent unchanged to uploadExpressInfo, so it
	 * stays 0 if the user never picks a company.
	 */
	private int expressComIdx = 0;
	// 当前所选快递公司 id
	private int addr_id = 0;
	// 退货地址

	private MyListView mPreviewListView = null;
	private MyListViewAdapter previewListViewAdapter = null;
	// 预览/支付 控件

	public PlatformPublishFlowViewAdapter(PlatformPublishFlowActivity act, FlowViewPager viewPager, int screenWidth) {
		super();
		this.screenWidth = screenWidth;

		mParent = act;
		mViewPager = viewPager;

		viewList = new LinkedList<View>();
		// Each init method appends two pages, so this call order yields positions 0-1, 2-3 and 4-5
		// to match the constants.
		initFlowOne(mParent.getLayoutInflater());
		initFlowTwo(mParent.getLayoutInflater());
		initFlowFour(mParent.getLayoutInflater());

		// Read after the pages are built; the listeners that use publishVO run only on later
		// clicks.
		publishVO = act.getPublishVO();

	}

	/**
	 * The first page holds the picture grid and product fields, and the second page is a static
	 * waiting layout with no listeners.
	 */
	private void initFlowOne(LayoutInflater inflater) {
		ScrollView mView = (ScrollView) inflater.inflate(R.layout.platform_publish_flow_one, null);
		mGridView = (MyGridView) mView.findViewById(R.id.uploadpicGridView);
		mGridView.setFocusable(false);
		gridViewAdapter = new UploadPicGridViewAdapter(mParent, 0, screenWidth);
		gridViewAdapter.setChoosePictureListener(mParent);
		mGridView.setAdapter(gridViewAdapter);

		View toNextBtn = mView.findViewById(R.id.toFlowTwoButton);
		toNextBtn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				Log.e(TAG, "to Flow two..");
				goNextFromFlowOne();
			}
		});

		pdcNameET = (EditText) mView.findViewById(R.id.pdcnameET);
		// With no key listener the field cannot be typed into; its text comes only from the
		// sale-type dialog or updateEditPdcInfoPage.
		pdcNameET.setKeyListener(null);
		pdcnameButton = (Button) mView.findViewById(R.id.pdcnameButton);
		pdcnameButton.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				pdcNameET.requestFocus();
				// The dialog is opened through the handler (code 1001) rather than directly from
				// the click.
				mHandler.sendEmptyMessage(1001);
			}
		});

		pdcTypeET = (EditText) mView.findViewById(R.id.pdcTypeET);
		pdcTypeET.setKeyListener(null);
		pdcTypeButton = (Button) mView.findViewById(R.id.pdcTypeButton);
		pdcTypeButton.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				pdcTypeET.requestFocus();
				mHandler.sendEmptyMessage(1003);
			}
		});

		pdccolorET = (EditText) mView.findViewById(R.id.pdccolorET);
		pdcsizeET = (EditText) mView.findViewById(R.id.pdcsizeET);
		priceET = (EditText) mView.findViewById(R.id.priceET);
		contentET = (EditText) mView.findViewById(R.id.contentET);
		radioGroup = (RadioGroup) mView.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_new) {
					iOld = 0;
					Log.e(TAG, "当前为全新");
				} else if (checkedId == R.id.radio_sechand) {
					iOld = 1;
					Log.e(TAG, "当前为二手");
				}
			}
		});

		viewList.add(mView);

		RelativeLayout waitingPrice = (RelativeLayout) inflater.inflate(R.layout.platform_publish_flow_one2, null);
		viewList.add(waitingPrice);
	}

	/**
	 * Refills the first page from an existing product so it can be edited. Checking a radio button
	 * fires the listener above, so iOld follows the product. If several "text" entries exist, the
	 * last one wins because each one overwrites contentET.
	 */
	public void updateEditPdcInfoPage(ProductVO vo) {
		publishVO.setId(vo.getId());
		pdcNameET.setText(vo.getType());
		// The product's cid becomes the sale-type index, and the activity looks up the matching
		// category from the type name and that index.
		_saleTypeIdx = vo.getCid();
		SaleTypeVO svo = mParent.getPdcType(vo.getType(), _saleTypeIdx);
		_pdcTypeIdx = svo.getId();
		pdcTypeET.setText(svo.getType());
		pdccolorET.setText(vo.getColor());
		pdcsizeET.setText(vo.getCapacity());

		// Any value other than "全新" selects second-hand.
		if (vo.getNew_pct().equals("全新")) {
			radioGroup.check(R.id.radio_new);
		} else {
			radioGroup.check(R.id.radio_sechand);
		}
		// The stored price is in cents; integer division drops the remainder, e.g. "12345" becomes
		// 123.
		int price = Integer.parseInt(vo.getPrice_fee()) / 100;
		priceET.setText(Integer.toString(price));
		LinkedList<DescVO> detailsData = vo.getDetailsData();
		LinkedList<String> imgList = new LinkedList<String>();
		for (DescVO dvo : detailsData) {
			if (dvo.getKey().equals("text"))
				contentET.setText(dvo.getValue());
			else if (dvo.getKey().equals("image")) {
				imgList.add(dvo.getValue());
			}
		}

		gridViewAdapter.updatePicList(vo.getId(), imgList);
	}

	/**
	 * Sale types depend on the product category, so a toast asks for a category when _pdcTypeIdx
	 * is still -1.
	 */
	private void createSaleTypeDialog() {
		if (_pdcTypeIdx == -1) {
			mParent.showToast("请选择产品类别.", Toast.LENGTH_SHORT);
		} else {
			mParent.showSaleTypeDialog(_pdcTypeIdx, new ChooseSaleTypeListener() {
				@Override
				public void onChoose(String str, int id) {
					mParent.closeBaseDialog(null);
					pdcNameET.setText(str);
					_saleTypeIdx = id;
				}
			});
		}
	}

	/**
	 * Choosing a different category clears the product name and resets _saleTypeIdx to 0, because
	 * the old name belonged to the old category; choosing the same one keeps both.
	 */
	private void createProductTypeDialog() {
		mParent.showProductTypeDialog(new ChooseSaleTypeListener() {

			@Override
			public void onChoose(String str, int id) {
				mParent.closeBaseDialog(null);
				pdcTypeET.setText(str);
				if (_pdcTypeIdx != id) {
					_pdcTypeIdx = id;
					_saleTypeIdx = 0;
					pdcNameET.setText("");
				}
			}
		});
	}

	/**
	 * Bound to the main looper so that messages posted from network callbacks change views on the
	 * UI thread. Codes: 1001 sale type, 1002 express company, 1003 product category, 1004 shipping
	 * address; other codes are ignored.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				createSaleTypeDialog();
				break;
			case 1002:
				createExpressInfoDialog();
				break;

			case 1003:
				createProductTypeDialog();
				break;

			case 1004:
				updatePostAddr();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * The shipping page collects the return address, the express company and the tracking number,
	 * and is followed by a static waiting-for-inspection page.
	 */
	private void initFlowTwo(LayoutInflater inflater) {
		ScrollView mView = (ScrollView) inflater.inflate(R.layout.platform_publish_flow_two, null);
		addressET = (EditText) mView.findViewById(R.id.addressET);
		phoneET = (EditText) mView.findViewById(R.id.phoneET);
		nameET = (EditText) mView.findViewById(R.id.nameET);

		expressCom = (EditText) mView.findViewById(R.id.expressCom);

		// Name and phone cannot be edited; they are filled only from the chosen address.
		phoneET.setEnabled(false);
		phoneET.setClickable(false);

		nameET.setEnabled(false);
		nameET.setClickable(false);

		devinumET = (EditText) mView.findViewById(R.id.devinumET);
		postAddr = (TextView) mView.findViewById(R.id.posAddr);

		postTel = (TextView) mView.findViewById(R.id.postTel);

		addressButton = (Button) mView.findViewById(R.id.addressButton);
		addressET.setKeyListener(null);

		addressButton.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				addressET.requestFocus();
				mParent.goAddressChoosePage(new AddressChooseCallback() {

					@Override
					public void onChoose(AddressVO vo) {
						// A null result leaves the previously chosen address and addr_id
						// unchanged.
						if (vo != null) {
							Log.e(TAG, ">>>> 返回地址: " + vo.debug());
							addr_id = vo.getId();
							addressET.setText(vo.getArea() + " " + vo.getAddr());
							phoneET.setText(vo.getTel());
							nameET.setText(vo.getName());
						}
					}
				});
			}
		});

		expresscomButton = (Button) mView.findViewById(R.id.expresscomButton);
		expresscomButton.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				expressCom.requestFocus();
				// The express company list is cached in App.expressInfoList; the first click loads
				// it, and later clicks open the dialog directly.
				if (App.expressInfoList == null) {
					loadExpressInfo();
				} else {
					mHandler.sendEmptyMessage(1002);
				}
			}
		});

		View toNextBtn = mView.findViewById(R.id.toNextFlowButton);
		toNextBtn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				goNextFromFlowThree();
			}
		});

		viewList.add(mView);

		RelativeLayout waitingCheck = (RelativeLayout) inflater.inflate(R.layout.platform_publish_flow_two2, null);
		viewList.add(waitingCheck);

		// Requested here because postAddr and postTel have already been looked up above, so
		// updatePostAddr can fill them when the reply arrives.
		getPosAddrVO();
	}

	/**
	 * The preview page shows the product summary and picture list with the publish, edit and
	 * detail-dialog buttons; the success page's confirm button hands off to mParent.success().
	 */
	private void initFlowFour(LayoutInflater inflater) {
		RelativeLayout mView = (RelativeLayout) inflater.inflate(R.layout.platform_publish_flow_four, null);

		mPreviewListView = (MyListView) mView.findViewById(R.id.picListView);
		mPreviewListView.setFocusable(false);

		productTitleTV = (TextView) mView.findViewById(R.id.productTitleTV);
		productNO = (TextView) mView.findViewById(R.id.productNO);
		priceTV = (TextView) mView.findViewById(R.id.priceTV);
		pdcIntroText = (TextView) mView.findViewById(R.id.pdcIntroText);

		showParams = (LinearLayout) mView.findViewById(R.id.showParams);
		funcCheck = (LinearLayout) mView.findViewById(R.id.funcCheck);
		faceCheck = (LinearLayout) mView.findViewById(R.id.faceCheck);

		View publish_btn = mView.findViewById(R.id.publishBtn);
		publish_btn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				mParent.submitProduct();
			}
		});

		View editBtn = mView.findViewById(R.id.editButton);
		editBtn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				mParent.editPdcInfo();
			}
		});

		// Same view as the showParams field; clicking it opens the parameters dialog.
		View showParamsDialog = mView.findViewById(R.id.showParams);
		showParamsDialog.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				mParent.showParamsDialog();
			}
		});

		View showfaceCheckDialog = mView.findViewById(R.id.faceCheck);
		showfaceCheckDialog.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				mParent.showFaceCheckDialog();

			}
		});

		View showfuncCheckDialog = mView.findViewById(R.id.funcCheck);
		showfuncCheckDialog.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				mParent.showFuncCheckDialog();
			}

		});

		viewList.add(mView);

		RelativeLayout sucLayout = (RelativeLayout) inflater.inflate(R.layout.platform_publish_flow_four2, null);
		View sureBtn = sucLayout.findViewById(R.id.sureButton);
		sureBtn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				mParent.success();
			}
		});
		viewList.add(sucLayout);
	}

	/**
	 * 加载产品信息
	 */
	public void loadProductContent(ProductVO productVO) {
		// Clears the previous picture list before collecting this product's images.
		if (uploadPicList != null) {
			uploadPicList.clear();
		}

		// The title joins type, capacity and color with single spaces.
		productTitleTV.setText(productVO.getType() + " " + productVO.getCapacity() + " " + productVO.getColor());
		productNO.setText(productVO.getId() + "");
		priceTV.setText(productVO.getPrice());

		StringBuffer sb = new StringBuffer();
		LinkedList<DescVO> details = productVO.getDetailsData();

		// All "text" entries are appended in order into one description; "image" entries become
		// the preview list rows.
		for (DescVO descVO : details) {
			if (descVO.getKey().equals("text")) {
				sb.append(descVO.getValue());
			} else if (descVO.getKey().equals("image")) {
				Log.e(TAG, ">>>>>> image: " + descVO.getValue());
				uploadPicList.add(descVO.getValue());
			}
		}
		pdcIntroText.setText(sb.toString());

		// A new adapter is built on every load so the list shows the pictures just collected.
		previewListViewAdapter = new MyListViewAdapter(mParent, 0, uploadPicList);
		mPreviewListView.setAdapter(previewListViewAdapter);
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page View itself, so identity comparison is enough.
		return view == (View) object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * POSITION_NONE makes every notifyDataSetChanged remove and re-add all pages; instantiateItem
	 * then re-attaches the same View objects kept in viewList.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		((ViewPager) container).addView(view, 0);
		return view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Checks run in this order and the first failure shows a toast and stops: at least 3 pictures,
	 * then a non-empty name, color, size and description, then a description of at least 10
	 * characters. Only when all pass is PublishVO filled and uploadPdcInformation called.
	 */
	private void goNextFromFlowOne() {
		uploadPicList = gridViewAdapter.getExistPicList();
		if (uploadPicList.size() < 3) {
			mParent.showToast("请上传有瑕疵的图片，图片不得少于3张.", Toast.LENGTH_LONG);
		} else {
			String name = pdcNameET.getText().toString();
			String color = pdccolorET.getText().toString();
			String size = pdcsizeET.getText().toString();
			String price = priceET.getText().toString();
			String content = contentET.getText().toString();

			if ("".equals(name)) {
				mParent.showToast("产品名称不能为空.", Toast.LENGTH_LONG);
			} else if ("".equals(color)) {
				mParent.showToast("产品颜色不能为空.", Toast.LENGTH_LONG);
			} else if ("".equals(size)) {
				mParent.showToast("产品容量不能为空.", Toast.LENGTH_LONG);
			} else if ("".equals(content)) {
				mParent.showToast("产品描述不能为空.", Toast.LENGTH_LONG);
			} else if (content.length() < 10) {
				Log.e(TAG, "描述长度: " + content.length());
				mParent.showToast("产品描述不得少于10个字符.", Toast.LENGTH_LONG);
			} else {
				publishVO.setPdcName(name);
				publishVO.setI_type(_saleTypeIdx);
				publishVO.setPdcColor(color);
				publishVO.setPdcSize(size);
				publishVO.setRemark(content);

				publishVO.setiOld(iOld);

				publishVO.setImgList(uploadPicList);

				// The price is optional and is entered in whole units; it is stored in cents, e.g.
				// "25" becomes "2500". An empty or non-positive price leaves PublishVO's price as
				// it was.
				if (!"".equals(price) && Integer.parseInt(price) > 0) {
					int mPrice = Integer.parseInt(price);
					publishVO.setPrice(Integer.toString(mPrice * 100));
				}

				// This path always sets inspection to 1.
				publishVO.setInspection(1);

				Log.e(TAG, "*** [Adapter]" + publishVO.debug());
				if ("".equals(price)) {
				}
				mParent.uploadPdcInformation();
			}
		}
	}

	/**
	 * Requires an address, phone, name and tracking number, in that order. The express company is
	 * not checked, so expressComIdx is sent as it stands.
	 */
	private void goNextFromFlowThree() {
		String address = addressET.getText().toString();
		String phone = phoneET.getText().toString();
		String name = nameET.getText().toString();
		String devinum = devinumET.getText().toString();

		if ("".equals(address)) {
			mParent.showToast("请选择收货地址.", Toast.LENGTH_LONG);
		} else if ("".equals(phone)) {
			mParent.showToast("手机号码为空.", Toast.LENGTH_LONG);
		} else if ("".equals(name)) {
			mParent.showToast("姓名为空.", Toast.LENGTH_LONG);
		} else if ("".equals(devinum)) {
			mParent.showToast("快递单号为空.", Toast.LENGTH_LONG);
		} else {
			mParent.uploadExpressInfo(addr_id, devinum, expressComIdx);
		}
	}

	/**
	 * The request runs inside the activity's waiting dialog. On a non-empty result the list is
	 * cached and code 1002 opens the chooser; on an empty result or an error only the dialog
	 * closes, the cache stays null, and the next click tries again.
	 */
	private void loadExpressInfo() {
		mParent.showWaittingDialog(new Runnable() {

			@Override
			public void run() {
				SystemManagerApi.getInstence().getExpressInfo(new ApiCallback() {

					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg) {
						mParent.closeWaitingDialog(null);
						if (mList.size() > 0) {
							LinkedList<SaleTypeVO> expressList = new LinkedList<SaleTypeVO>();
							for (BaseVO vo : mList) {
								// Each entry is cast to SaleTypeVO, the element type the express
								// dialog takes.
								expressList.add((SaleTypeVO) vo);
							}
							App.expressInfoList = expressList;
							mHandler.sendEmptyMessage(1002);
						}
					}

					@Override
					public void onError(int resultCode, String msg) {
						mParent.closeWaitingDialog(null);
					}
				});
			}
		});
	}

	/**
	 * Posted only after App.expressInfoList has been set, either by the cache check on click or by
	 * loadExpressInfo.
	 */
	private void createExpressInfoDialog() {
		Log.e(TAG, "ExpressInfo size: " + App.expressInfoList.size());
		mParent.showExpressInfoDialog(App.expressInfoList, new ChooseSaleTypeListener() {

			@Override
			public void onChoose(String str, int id) {
				mParent.closeBaseDialog(null);
				expressCom.setText(str);
				expressComIdx = id;
			}
		});
	}

	/**
	 * Only the first returned address is used. Errors are ignored, so the labels keep their layout
	 * text.
	 */
	public void getPosAddrVO() {
		SystemManagerApi.getInstence().getSalePostAddr(new ApiCallback() {
			@Override
			public void onSuccess(LinkedList<BaseVO> mList, String msg) {
				if (mList.size() > 0) {
					postAddrVO = (PostAddrVO) mList.get(0);
					mHandler.sendEmptyMessage(1004);
				}
			}

			@Override
			public void onError(int resultCode, String msg) {

			}
		});
	}

	private void updatePostAddr() {
		// Guards against a reply arriving before the address is loaded or the labels exist.
		if (postAddrVO == null || postAddr == null || postTel == null)
			return;

		postAddr.setText(postAddrVO.getAddr());
		postTel.setText(postAddrVO.getTel());
	}
}
