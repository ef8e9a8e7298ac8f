/*
 * Creates or edits one delivery address. The caller passes an existing address under "addressVo",
 * or nothing for a new one. save validates the form, sends the address through AccountManagerApi,
 * and backToActivity returns the status and the address as the activity result. The region comes
 * from a dialog with three cascading wheels built from App.addrAreaList: scrolling changes
 * countryStr, cityStr, areaStr and areaCode, and only the confirm button copies them into the area
 * field and areaCodeShown. Deleting is offered only for an existing address and returns through
 * the same result path.
 */
package cn.norlenor.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.adapter.area.AddrAreaWheelAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.vo.AddrAreaVO;
import cn.norlenor.android.vo.AddressVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

import kankan.wheel.widget.WheelView;

/**
 * 地址管理
 *
 */
public class EditAddressActivity extends BaseActivity {
	private static final String TAG = "EditAddressActivity";

	private AddressVO addressVO = null;

	/**
	 * The three wheels show the levels of the region tree: the top level from App.addrAreaList,
	 * then the children of the chosen entry, then that child's children.
	 */
	private WheelView country = null;
	private WheelView city = null;
	private WheelView area = null;

	private AddrAreaWheelAdapter countryAdapter = null;
	private AddrAreaWheelAdapter cityAdapter = null;
	private AddrAreaWheelAdapter areaAdapter = null;

	/**
	 * Built once by showAreaDialog and reused while non-null; closeAreaWheelDialog sets it back to
	 * null, so the next opening builds the dialog and its wheels again.
	 */
	private AlertDialog wheelDialog = null;

	private TextView areaErr = null;
	private TextView addrErr = null;
	private TextView userErr = null;
	private TextView telErr = null;
	private TextView codeErr = null;

	private EditText areaEt = null;
	private EditText addrEt = null;
	private EditText userEt = null;
	private EditText telEt = null;
	private EditText codeEt = null;

	// 记录选择的界面来区域字符串,拼接成地址
	public String countryStr = "";
	public String cityStr = "";
	public String areaStr = "";

	// 用于保存所选的区域代码,来传参给服务器
	public long areaCode = 0L;
	// The code of the region the area field shows: the wheels' areaCode once confirmed. Saving
	// sends this one, so a cancelled or reopened picker changes nothing.
	private long areaCodeShown = 0L;

	// 是否是新建地址
	private boolean isNewAddress = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_addr);

		// Whether the "addressVo" extra is present decides between editing and creating. An
		// existing address also seeds areaCode and areaCodeShown, so saving without confirming
		// another region keeps its old region code.
		addressVO = (AddressVO) getIntent().getSerializableExtra("addressVo");
		if(addressVO != null){
			// 用于更新地址,非新建
			isNewAddress = false;
			areaCode = addressVO.getCode();
			areaCodeShown = areaCode;
		}else{
			// 新建地址
			isNewAddress = true;
		}

		// 返回按钮
		RelativeLayout back = (RelativeLayout) findViewById(R.id.backButton);
		back.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				finishActivity(null);
			}
		 });

		// 删除收货地址
		LinearLayout delete = (LinearLayout) findViewById(R.id.deleteAddrBtn);
		delete.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				deleteThisAddressConfirm();
			}
		 });

		// 当新建地址时，隐藏删除按钮
		if(isNewAddress){
			// The delete button is hidden for a new address, and deleteThisAddressConfirm also
			// does nothing in that case.
			delete.setVisibility(View.GONE);
		}

		// 保存地址
		findViewById(R.id.saveAddr).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				save();
			}
		});

		areaEt = (EditText) findViewById(R.id.areaET);
		addrEt = (EditText) findViewById(R.id.addressET);
		userEt = (EditText) findViewById(R.id.nameET);
		telEt = (EditText) findViewById(R.id.telET);
		codeEt = (EditText) findViewById(R.id.codeET);

		// 提示信息
		areaErr = (TextView) findViewById(R.id.areaErr);
		addrErr = (TextView) findViewById(R.id.addressErr);
		userErr = (TextView) findViewById(R.id.userErr);
		telErr = (TextView) findViewById(R.id.telErr);
		codeErr = (TextView) findViewById(R.id.codeErr);

		areaErr.setVisibility(View.INVISIBLE);
		addrErr.setVisibility(View.INVISIBLE);
		userErr.setVisibility(View.INVISIBLE);
		telErr.setVisibility(View.INVISIBLE);
		codeErr.setVisibility(View.INVISIBLE);

		// 设置默认值
		if(!isNewAddress) {
			areaEt.setText(addressVO.getArea());
			addrEt.setText(addressVO.getAddr());
			userEt.setText(addressVO.getName());
			telEt.setText(addressVO.getTel());
			// The postcode is stored as a number, so an address saved with an empty postcode, kept
			// as 0, shows "0" here.
			codeEt.setText("" + addressVO.getPostcode());
		}

		// 地区选择
		areaEt.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				hideKeyboard();
				showAreaDialog();
			}
		});

		// A tap on an EditText without focus only gives it focus and fires no click, so this
		// listener opens the picker on that first tap; the click listener handles taps while the
		// field already has focus.
		areaEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
				    hideKeyboard();
				    showAreaDialog();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在切换Activity时，已将baseActivity设置为当前的实例
		App.baseActivity = this;
	}

	/**
	* 显示收货地址选择表盘
	* @param window
	*/
	private void initAreaWheel(Window window) {
		// For a new address the wheels start on the first entry at each level and the strings and
		// areaCode take those entries. For an existing one the saved code is looked up and the
		// wheels are placed on that region and its two parent levels. Either way areaCode is
		// overwritten here while areaCodeShown is not.
		LinkedList<AddrAreaVO> countryList = App.addrAreaList;

		int countryIndex = 0;
		int cityIndex = 0;
		int areaIndex = 0;

		LinkedList<AddrAreaVO> cityList = null;
		LinkedList<AddrAreaVO> areaList = null;

		// 新建地址时,默认选中第一项
		if (isNewAddress) {
			// Requires the first top-level entry to have a child, and that child a child of its
			// own.
			cityList = countryList.get(0).getSubAddrarea();
			areaList = cityList.get(0).getSubAddrarea();

			areaStr = areaList.get(0).getName();
			areaCode = areaList.get(0).getCode();

			countryStr = App.addrAreaList.get(0).getName();
			cityStr = cityList.get(0).getName();
		} else {
			// 当有地址进来,设置自动定位，获取对应地址的行政代码
			AddrAreaVO areaVO = App.getAddrAreaCode(addressVO.getCode());

			Log.e(TAG, "****** code: " + addressVO.getCode());

			// The saved code must name a third-level region: its parent supplies the area list and
			// its grandparent the city list, and indexOf finds each position. Example: a region
			// under the second city of the third top-level entry gives countryIndex 2 and
			// cityIndex 1.
			areaList = areaVO.parentAddr.getSubAddrarea();
			cityList = areaVO.parentAddr.parentAddr.getSubAddrarea();

			countryStr = areaVO.parentAddr.parentAddr.getName();
			cityStr = areaVO.parentAddr.getName();
			areaStr = areaVO.getName();
			areaCode = areaVO.getCode();

			countryIndex = countryList.indexOf(areaVO.parentAddr.parentAddr);
			cityIndex = cityList.indexOf(areaVO.parentAddr);
			areaIndex = areaList.indexOf(areaVO);

			Log.e(TAG, "first: " + countryIndex + ", countryStr: " + countryStr);
			Log.e(TAG, "sec: " + cityIndex + ", cityStr: " + cityStr);
			Log.e(TAG, "third: " + areaIndex + ", areaStr: " + areaStr);

		}

		if(countryList != null) {
			// 滚轮初始化.设置初始数据
			country = (WheelView) window.findViewById(R.id.countryWheel);
			// 设置adapter
			countryAdapter = new AddrAreaWheelAdapter(EditAddressActivity.this,
					country, countryList, 0, App.screenWidth);
			country.setViewAdapter(countryAdapter);
			country.setWheelBackground(R.drawable.layout_wheel_bg);
			country.setWheelForeground(R.drawable.layout_wheel_value);
			country.setShadowColor(0xFF202020, 0x88202020, 0x202020);

			city = (WheelView) window.findViewById(R.id.cityWheel);
			// 设置adapter
			cityAdapter = new AddrAreaWheelAdapter(EditAddressActivity.this,
					city, cityList, 1, App.screenWidth);
			city.setViewAdapter(cityAdapter);
			city.setWheelBackground(R.drawable.layout_wheel_bg);
			city.setWheelForeground(R.drawable.layout_wheel_value);
			city.setShadowColor(0xFF202020, 0x88202020, 0x202020);

			area = (WheelView) window.findViewById(R.id.areaWheel);
			// 设置adapter
			areaAdapter = new AddrAreaWheelAdapter(EditAddressActivity.this,
					area, areaList, 2, App.screenWidth);
			area.setViewAdapter(areaAdapter);
			area.setWheelBackground(R.drawable.layout_wheel_bg);
			area.setWheelForeground(R.drawable.layout_wheel_value);
			area.setShadowColor(0xFF202020, 0x88202020, 0x202020);

			// 设置当前初始选中
			country.setCurrentItem(countryIndex);
			city.setCurrentItem(cityIndex);
			area.setCurrentItem(areaIndex);
		}
	}

	private void closeAreaWheelDialog() {
		if (wheelDialog != null) {
			wheelDialog.dismiss();
			wheelDialog = null;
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

	/**
	 * Records the newly chosen top-level entry's name, reloads the city wheel with its children,
	 * moves that wheel to the first child and cascades into updateArea, so areaCode ends on the
	 * first area of the first city. An entry with no children changes only countryStr; the lower
	 * wheels and strings keep their old values.
	 */
	public void updateCity(AddrAreaVO countryVO) {
		countryStr = countryVO.getName();

		if (countryVO.getSubAddrarea().size() > 0) {
			cityAdapter.updateAreaList(countryVO.getSubAddrarea());
			city.setCurrentItem(0);
			// 区选择
			updateArea(countryVO.getSubAddrarea().get(0));
		}
	}

	public void updateArea(AddrAreaVO cityVO) {
		cityStr = cityVO.getName();

		// An entry with no children leaves the area wheel, areaStr and areaCode unchanged;
		// otherwise its first child becomes the pending choice.
		if (cityVO.getSubAddrarea().size() > 0) {
			areaAdapter.updateAreaList(cityVO.getSubAddrarea());
			// 当选择不同的区域时,保存对应的行政代码
			area.setCurrentItem(0);
			areaCode = cityVO.getSubAddrarea().get(0).getCode();
			areaStr = cityVO.getSubAddrarea().get(0).getName();
		}
	}

    /**
     * Given to the success dialog; through backToActivity it reports ADD for a new address and
     * MODIFY for an edited one.
     */
    private Runnable saveSuccessCallback = new Runnable() {
		@Override
		public void run() {
			if(isNewAddress) {
				backToActivity(AddressManagerActivity.NOTIFY_DATA_ADD);
			} else {
				backToActivity(AddressManagerActivity.NOTIFY_DATA_MODIFY);
			}
		}
	};

	// 保存收货地址信息
	private void save() {
		try {

			String areaString = "";
			String name = "";
			String tel = "";
			String addr = "";
			String postcode = "";
			boolean hasErr = false;

			// Each field is checked on its own, so every missing field is flagged in one pass, and
			// an error from an earlier attempt is hidden once its field is filled. Trimming makes
			// whitespace-only input count as empty, and the postcode is the only optional field.
			areaString = areaEt.getText().toString().trim();
			name = userEt.getText().toString().trim();
			tel = telEt.getText().toString().trim();
			addr = addrEt.getText().toString().trim();
			postcode = codeEt.getText().toString().trim();

			if (name == null || "".equals(name)) {
				userErr.setText("请填写收货人.");
				userErr.setVisibility(View.VISIBLE);
				hasErr = true;
			} else {
				userErr.setVisibility(View.INVISIBLE);
			}

			if (tel == null || "".equals(tel)) {
				telErr.setText("请填写联系电话.");
				telErr.setVisibility(View.VISIBLE);
				hasErr = true;
			} else {
				telErr.setVisibility(View.INVISIBLE);
			}

			if (addr == null || "".equals(addr)) {
				addrErr.setText("请填写详细地址.");
				addrErr.setVisibility(View.VISIBLE);
				hasErr = true;
			} else {
				addrErr.setVisibility(View.INVISIBLE);
			}

			if (areaString == null || "".equals(areaString)) {
				areaErr.setText("请选择区域地址.");
				areaErr.setVisibility(View.VISIBLE);
				hasErr = true;
			} else {
				areaErr.setVisibility(View.INVISIBLE);
			}

			if (!hasErr) {

				// 当进来的地址对象为空,则新建一个地址对象,否则用原来的地址对象直接更新
				if (isNewAddress) {
					// An existing address is updated in place, keeping its id and any fields not
					// set below.
					addressVO = new AddressVO();
				}

				addressVO.setName(name);
				addressVO.setTel(tel);
				addressVO.setAddr(addr);
				addressVO.setCode(areaCodeShown);
				addressVO.setArea(areaString);

				if(postcode == null || "".equals(postcode)) {
					// An empty postcode is saved as 0. A non-numeric one such as "12a" makes
					// parseLong throw, and the outer catch only logs it, so no request is sent and
					// no dialog appears.
					postcode = "000000";
				}
				addressVO.setPostcode(Long.parseLong(postcode));

				showWaittingDialog(new Runnable() {
					@Override
					public void run() {
						AccountManagerApi.getInstence().saveAddress(addressVO, new ApiCallback() {
							@Override
							public void onSuccess(LinkedList<BaseVO> mList,
									String msg) {
								closeWaitingDialog(null);
								createSuccessDialog("保存成功.", saveSuccessCallback);
							}

							@Override
							public void onError(int resultCode, String msg) {
								closeWaitingDialog(null);
								// Result code 1 is treated as the address list being full, and the
								// error dialog gets a callback that closes this screen; any other
								// error shows the server's message and keeps the form open.
								if(resultCode == 1){
									createErrorDialog("收货地址栏已满.", new Runnable() {
										@Override
										public void run() {
											finishActivity(null);
										}
									});
								} else {
									createErrorDialog(msg, null);
								}
							}
						});

					}
				});

			}

		} catch (Exception e) {
			Log.e(TAG, "save error: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Returns the outcome with RESULT_OK: the status goes under the key "addrStauts" and the
	 * address under "updateAddressVO". Only the delete status also shows a toast.
	 */
	private void backToActivity(int status) {
		if(status == AddressManagerActivity.NOTIFY_DATA_DELETE) {
			showToast("已删除", Toast.LENGTH_SHORT);
		}
		Intent resultIntent = new Intent();
		// 通知更新/删除 数据列表中的该项address
		resultIntent.putExtra("addrStauts", status);
		// 传递对象过去
		Bundle bundle = new Bundle();
		bundle.putSerializable("updateAddressVO", addressVO);
		// 传Bundle过去
		resultIntent.putExtras(bundle);
		this.setResult(Activity.RESULT_OK, resultIntent);

		finishActivity(null);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Called before the picker opens, so a keyboard raised by focusing the area field does not
		// sit over the dialog.
		imm.hideSoftInputFromWindow(this.areaEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 弹出收货地址滚轮选择弹出框
	 */
	private void showAreaDialog() {
		// WheelView窗口的Dialog
		if (wheelDialog == null) {
			wheelDialog = new AlertDialog.Builder(this).create();
			// Shown before its window content is replaced, because an AlertDialog installs its own
			// layout when first shown and would otherwise overwrite the wheel layout.
			wheelDialog.show();
			RelativeLayout layout = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.dialog_wheel, null);

			Window window = wheelDialog.getWindow();
			// 设置布局文件
			window.setContentView(layout);
			layout.findViewById(R.id.cancelButton).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							// Cancelling drops the dialog without touching the area field or
							// areaCodeShown, even if scrolling has changed areaCode and the
							// strings.
							closeAreaWheelDialog();
						}
					});

			layout.findViewById(R.id.sureButton).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							closeAreaWheelDialog();
							// The three names are joined with no separator: top level "A", city
							// "B" and area "C" show as "ABC".
							areaEt.setText(countryStr + cityStr + areaStr);
							areaCodeShown = areaCode;
						}
					});

			window.setLayout(App.screenWidth,
					SystemUtil.dip2px(this, 280.0F));

			// 设置Dialog弹出的图层动画
			window.setWindowAnimations(R.style.AnimBottom);

			// Wheels are built only together with a new dialog, so after a confirm or a cancel,
			// both of which drop the dialog, they are placed again from the loaded address or the
			// first entries, not from the last choice.
			initAreaWheel(window);
		} else {
			// Reached when the dialog was dismissed without closeAreaWheelDialog, for example by
			// touching outside it, so the wheels reopen where they were left.
			wheelDialog.show();
		}
	}

	private void deleteThisAddressConfirm() {
		if (!isNewAddress) {
			createConfirmDialog("确认删除该地址？", "确定",
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							// The confirm dialog is closed before deleteAddr puts up the waiting
							// dialog.
							closeConfirmDialog();
							deleteAddr();
						}
					}, "取消");
		}
	}

	private void deleteAddr() {
		showWaittingDialog(new Runnable() {
			@Override
			public void run() {
				AccountManagerApi.getInstence().deleteAddress(addressVO.getId(),
						new ApiCallback() {
					@Override
					public void onSuccess(LinkedList<BaseVO> mList,
							String msg) {
						closeWaitingDialog(null);
						// This runs on HttpTools' worker thread; the toast and the close belong on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								backToActivity(AddressManagerActivity.NOTIFY_DATA_DELETE);
							}
						});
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
