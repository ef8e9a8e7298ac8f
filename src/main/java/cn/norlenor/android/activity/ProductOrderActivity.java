/*
 * Order confirmation screen: shows the product from the "ProductVO" extra, collects an address, a
 * payment method and an optional warranty, creates the order, and hands the server's reply to the
 * Alipay or WeChat Pay helper. onCreate computes the base price and starts two requests, one for
 * the warranty amount and one for the default address. Results from those requests, the address
 * chooser and WeChat Pay become messages on mHander, which updates the views. needPayPrice,
 * savePrice, iWarranty, payIndex and addressVO are shared by these callbacks and doOrder. A
 * finished payment opens the success or failure screen and closes this one.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.ProductManagerApi;
import cn.norlenor.android.pay.alipay.AlipayTools;
import cn.norlenor.android.pay.inf.OnPayListener;
import cn.norlenor.android.pay.wx.WxPayListener;
import cn.norlenor.android.pay.wx.WxPayTools;
import cn.norlenor.android.vo.AddressVO;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.base.BaseVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

/**
 * @define: 订单页
 *
 */
public class ProductOrderActivity extends BaseActivity {

    private static final String TAG = "ProductOrderActivity";

    /**
     * Request codes that let onActivityResult tell the address chooser's reply from the
     * pay-failure screen's reply.
     */
    private static final int REQUEST_CODE_ADDR_CHOOSE = 1023, REQUEST_CODE_PAY_FAIL = 2222;

    private ProductVO productVO;
    private AddressVO addressVO;

    private TextView titleTextView, productNameTV, productSpecTV, productOlderTV, priceTV, gopriceTV,
            addrTextView, nametelTV, warranty_amount;
    private LinearLayout addAdress;
    private Button buyButton;

    private RadioButton wechatCB, alipayCB;
    private CheckBox safeCB;

    private ImageView logoImageView, officalLogo;

    private LinearLayout ly_layout;
    private RelativeLayout warrantyLayout;

    /**
     * Payment method sent with the order: -1 until the user picks one, 1 for Alipay, 2 for WeChat
     * Pay. doOrder refuses -1, and doPay branches on the same values.
     */
    private int payIndex = -1;
    /**
     * 1 when the order includes the warranty, 0 otherwise; onCreate sets it from the inspection
     * flag, and the warranty checkbox flips it.
     */
    private int iWarranty = 1;
    /**
     * needPayPrice is the total shown to the user. savePrice is the warranty amount from the
     * server, added to or removed from that total as the warranty is toggled. Both stay 0 until
     * their values are set.
     */
    private double needPayPrice = 0, savePrice = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_product_order);
        if (this.getIntent().getSerializableExtra("ProductVO") == null) {
            finishActivity(null);
            return;
        }
        productVO = (ProductVO) this.getIntent().getSerializableExtra("ProductVO");

        ly_layout = (LinearLayout) this.findViewById(R.id.ly_layout);
        titleTextView = (TextView) this.findViewById(R.id.titleTextView);
        titleTextView.setText("确认订单");
        productNameTV = (TextView) findViewById(R.id.productNameTV);
        productSpecTV = (TextView) findViewById(R.id.productSpecTV);
        productOlderTV = (TextView) findViewById(R.id.productOlderTV);
        priceTV = (TextView) findViewById(R.id.priceTV);
        logoImageView = (ImageView) findViewById(R.id.pdcLogoIV);
        gopriceTV = (TextView) findViewById(R.id.gopriceTV);
        warrantyLayout = (RelativeLayout) findViewById(R.id.warrantyLayout);
        officalLogo = (ImageView) findViewById(R.id.officalLogo);

        productNameTV.setText(productVO.getType());
        productSpecTV.setText(productVO.getCapacity() + " " + productVO.getColor());
        productOlderTV.setText(productVO.getNew_pct());
        priceTV.setText(productVO.getPrice());
        gopriceTV.setText(productVO.getPrice());

        warranty_amount = (TextView) findViewById(R.id.warranty_amount);
        warranty_amount.setText("");

        // A non-empty picture URL is loaded with the placeholder shown meanwhile; an empty one
        // loads the placeholder itself, so the view is never left blank.
        if (!productVO.getPic().equals("")) {
            Picasso.with(this)
                    .load(productVO.getPic())
                    .placeholder(R.drawable.image_placeholder)
                    .fit()
                    .centerInside().into(logoImageView);
        } else {
            Picasso.with(this)
                    .load(R.drawable.image_placeholder)
                    .fit()
                    .centerInside().into(logoImageView);
        }

        // price_fee is divided by 100.0 to give the base total; for example "129900" becomes
        // 1299.0. getWarrantyAmount adds the warranty amount later.
        needPayPrice = (Double.parseDouble(productVO.getPrice_fee()) / 100.0); //设置需支付价格

        // Only inspected products (value above 0) offer the warranty: its row is shown and
        // iWarranty starts at 1. Otherwise the row is removed with GONE and iWarranty is 0.
        if (productVO.getInspection() > 0) { //是否是正品
            warrantyLayout.setVisibility(View.VISIBLE);
            officalLogo.setVisibility(View.VISIBLE);
            iWarranty = 1;
        } else {
            warrantyLayout.setVisibility(View.GONE);
            officalLogo.setVisibility(View.INVISIBLE);
            iWarranty = 0;
        }

        RelativeLayout back = (RelativeLayout) this.findViewById(R.id.backButton);
        back.setOnClickListener(new NoDoubleClickListener() {
            @Override public void onNoDoubleClick(View v) {
                goBack();
            }
        });

        nametelTV = (TextView) this.findViewById(R.id.nametelTV);
        addrTextView = (TextView) this.findViewById(R.id.addressTV);
        addAdress = (LinearLayout) this.findViewById(R.id.addAddressLayout);
        addAdress.setOnClickListener(new NoDoubleClickListener() {
            @Override public void onNoDoubleClick(View v) {
                Log.e(TAG, "**添加地址");
                goAddressChoosePage();
            }
        });

        safeCB = (CheckBox) findViewById(R.id.buySafe);//质保
        // Not clickable until message 2001 reports the warranty amount, so savePrice is known
        // before the user can toggle it.
        safeCB.setClickable(false);
        safeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling moves the total by savePrice. With a base of 1299.0 and savePrice 99.0,
                // the total is 1398.0 after the fetch. Unchecking shows 1299.0, and checking again
                // shows 1398.0. Message 3001 redraws the total.
                if (isChecked) {
                    iWarranty = 1;
                    needPayPrice = needPayPrice + savePrice;
                    mHander.sendEmptyMessage(3001);
                } else {
                    iWarranty = 0;
                    needPayPrice = needPayPrice - savePrice;
                    mHander.sendEmptyMessage(3001);
                }

            }
        });

        // The payment radios come from a separately inflated layout appended to ly_layout.
        addPayWay(ly_layout);

        buyButton = (Button) findViewById(R.id.buyNow);
        // Stays disabled until getWarrantyAmount either receives the amount or finds that the
        // product has no warranty, so no order is placed before the total is complete.
        buyButton.setEnabled(false);
        buyButton.setOnClickListener(new NoDoubleClickListener() {
            @Override public void onNoDoubleClick(View v) {
                doOrder();
            }
        });

        // Both requests run independently: the shown total and the buy button depend on the first,
        // the prefilled address on the second.
        getWarrantyAmount();
        getDefAddress();
    }

    private void addPayWay(LinearLayout ly_layout) {
        // Inflated with a null parent, so it takes its layout params from addView below.
        final LinearLayout payWayLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.sub_payway, null);

        wechatCB = (RadioButton) payWayLayout.findViewById(R.id.wechatPay);
        alipayCB = (RadioButton) payWayLayout.findViewById(R.id.aliPay);

        wechatCB.setChecked(false);
        alipayCB.setChecked(false);

        // Each listener unchecks the other radio, so at most one method stays selected and
        // payIndex matches the checked one. Uncheck events are ignored, so payIndex keeps the last
        // choice.
        wechatCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payIndex = 2;
                    alipayCB.setChecked(false);
                }
            }
        });
        alipayCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payIndex = 1;
                    wechatCB.setChecked(false);
                }
            }
        });
        ly_layout.addView(payWayLayout);
    }

    @Override protected void onResume() {
        super.onResume();
        App.baseActivity = this;
    }

    private void goBack() {
        finishActivity(null);
    }

    public void goAddressChoosePage() {
        Intent intent = new Intent(getApplicationContext(), AddressChooseActivity.class);
        // The chooser's answer comes back in onActivityResult under REQUEST_CODE_ADDR_CHOOSE.
        startActivityForResult(intent, REQUEST_CODE_ADDR_CHOOSE);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chosen address replaces any default one and is shown through message 1001; a canceled
        // chooser keeps the current address.
        if (requestCode == REQUEST_CODE_ADDR_CHOOSE) { //地址选择
            if (resultCode == RESULT_OK) {
                addressVO = (AddressVO) data.getSerializableExtra("AddressChoose");
                mHander.sendEmptyMessage(1001);
            }
        } else if (requestCode == REQUEST_CODE_PAY_FAIL) {
            // When the pay-failure screen answers RESULT_OK, this screen also finishes with
            // RESULT_OK, so its own caller learns of it.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * handleMessage always runs there. Network and payment callbacks post here to touch views.
     * Codes: 1001 shows the address, 2001 means the warranty amount arrived, 3001 means the total
     * changed, and 5001, 5002 and 5003 mean paid, failed and canceled.
     */
    final Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1001:   //美化 地址显示
                    if (addressVO != null) {
                        nametelTV.setText(addressVO.getName() + " " + addressVO.getTel());
                        addrTextView.setText(addressVO.getArea() + " " + addressVO.getAddr());
                        nametelTV.setVisibility(View.VISIBLE);
                    }
                    break;

                case 2001: //设置金额显示:保险价格、总价
                    if (msg.obj != null && (msg.obj instanceof String)) {
                        safeCB.setClickable(true);
                        buyButton.setEnabled(true);
                        // The warranty amount is shown as the server string it came in, while the
                        // total is the already summed needPayPrice.
                        warranty_amount.setText("￥" + (String) msg.obj);
                        gopriceTV.setText("￥" + needPayPrice);
                    }
                    break;

                case 3001: //是否有保险
                    gopriceTV.setText("￥" + needPayPrice);
                    break;

                case 5001: //支付成功
                    closeWaitingDialog(null);
                    paySuccess();
                    break;

                // Cancel and failure fall through to the same handling: close the dialog and open
                // the failure screen.
                case 5003: //取消支付
                case 5002: //支付失败
                    closeWaitingDialog(null);
                    payFailure();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The checks run in order: address first, then payment method. The order is submitted only
     * when both are set.
     */
    private void doOrder() {
        if (addressVO == null) {
            showToast("请选择收货地址.", Toast.LENGTH_LONG);
        } else if (payIndex == -1) {
            showToast("请选择支付方式.", Toast.LENGTH_LONG);
        } else {
            showWaittingDialog(new Runnable() {
                @Override public void run() {
                    // On success the callback's msg carries the payment parameters, passed
                    // unchanged to doPay, and the waiting dialog stays open until the payment
                    // outcome closes it. On error the message is shown and its action closes the
                    // screen.
                    AccountManagerApi.getInstence().submitOrder(productVO.getId(), addressVO.getId(), payIndex, iWarranty, "", new ApiCallback() {
                            @Override public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                                doPay(payIndex, msg);
                            }

                            @Override public void onError(int resultCode, String msg) {
                                closeWaitingDialog(null);
                                createErrorDialog(msg, new Runnable() {
                                    @Override public void run() {
                                        goBack();
                                    }
                                });
                            }
                        });
                }
            });
        }
    }

    /**
     * Maps WeChat Pay result codes to handler messages: 4400 success to 5001, 4401 cancel to 5003,
     * 4402 failure to 5002. Other codes are ignored. Going through mHander moves the handling onto
     * the main thread.
     */
    final WxPayListener wxPayListener = new WxPayListener() {
        @Override public void wxPayFinished(int payCode) {
            switch (payCode) {
                case 4400: //支付成功
                    mHander.sendEmptyMessage(5001);
                    break;

                case 4401:
                    mHander.sendEmptyMessage(5003); //取消支付
                    break;

                case 4402:
                    mHander.sendEmptyMessage(5002); //支付失败
                    break;

                default:
                    break;
            }
        }
    };

    private void doPay(int payType, String params) {
        Log.e(TAG, "**** 支付params: " + params);

        if (payType == 1) {
            AlipayTools apliPay = new AlipayTools(ProductOrderActivity.this, new OnPayListener() {
                @Override public void onPayStart() {

                }

                // Alipay reports success directly here, so the success screen opens from this
                // callback. A waiting result only tells the user that the outcome is being
                // confirmed.
                @Override public void onPaySuccess() {
                    closeWaitingDialog(null);
                    paySuccess();
                }

                @Override
                public void onPayWaiting() {
                    closeWaitingDialog(null);
                    createSuccessDialog("支付结果确认中.", new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override public void onPayError(String err, String errCode, Throwable e) {
                    closeWaitingDialog(null);
                    payFailure();
                }
            });

            apliPay.onPay(params, (float) 0.01);
        } else if (payType == 2) {
            Log.e(TAG, "当前是 微信支付");
            WxPayTools wxPayTools = new WxPayTools(ProductOrderActivity.this, new OnPayListener() {
                @Override public void onPayStart() {
                    // WeChat Pay reports its outcome to App.wxPayListener, which is set here when
                    // payment starts. The final result arrives through wxPayListener and mHander;
                    // onPaySuccess below only closes the dialog.
                    App.wxPayListener = wxPayListener;
                }

                @Override public void onPaySuccess() {
                    closeWaitingDialog(null);
                }

                @Override
                public void onPayWaiting() {
                    closeWaitingDialog(null);
                    createSuccessDialog("支付结果确认中.", null);
                }

                @Override public void onPayError(String err, String errCode, Throwable e) {
                    closeWaitingDialog(null);
                    payFailure();
                }
            });

            wxPayTools.onPay(params, (float) 0.01);
        }
    }

    /**
     * Opens the success screen with FromFlag 1, returns RESULT_OK to the caller, and closes this
     * screen with the back-slide animation.
     */
    private void paySuccess() {
        Intent intent = new Intent(this, PaySuccessActivity.class);
        intent.putExtra("FromFlag", 1);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
    }

    private void payFailure() {
        Intent intent = new Intent(this, PayFailActivity.class);
        startActivityForResult(intent, REQUEST_CODE_PAY_FAIL);
        finish();
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
    }

    private void getWarrantyAmount() {
        // For inspected products the amount is fetched. On success, savePrice is parsed from msg
        // and added to the total, and message 2001 enables the checkbox and the buy button.
        // Products without inspection need no amount, so buying is enabled at once.
        if (productVO.getInspection() > 0) {
            ProductManagerApi.getInstence().getPdcWarrantyAmount(productVO.getId(), new ApiCallback() {
                @Override public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                    savePrice = Double.parseDouble(msg);
                    Log.e(TAG, "savePrice: " + savePrice + ", iWarranty: " + iWarranty);
                    needPayPrice = needPayPrice + savePrice;
                    mHander.obtainMessage(2001, msg).sendToTarget();
                }

                @Override public void onError(int resultCode, String msg) {
                    // Without the amount there is nothing to buy at: the error shows and the screen closes.
                    createErrorDialog(msg, new Runnable() {
                        @Override public void run() {
                            goBack();
                        }
                    });
                }
            });
        } else {
            buyButton.setEnabled(true);
        }
    }

    private void getDefAddress() {
        AccountManagerApi.getInstence().getDefaultAddress(new ApiCallback() {
            @Override public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                // Only the first returned address is used. An empty list or an error leaves
                // addressVO null, so doOrder asks the user to choose one.
                if (mList.size() > 0) {
                    addressVO = (AddressVO) mList.get(0);
                    mHander.sendEmptyMessage(1001);
                }
            }

            @Override public void onError(int resultCode, String msg) {

            }
        });
    }
}
