/*
 * Shows one order received in the Intent extra "OrderVO" and, depending on whether the logged-in
 * account is its buyer or seller and on the order status, adds the controls for the next step. An
 * unpaid buyer gets a payment-method choice and a pay button, a buyer at status 3 gets a
 * confirm-receipt button, and a seller at status 2 gets a courier and tracking-number form with a
 * ship button. Payment first asks the server for pay parameters through
 * AccountManagerApi.getOrderPay, then hands them to AlipayTools or WxPayTools. Outcomes lead to
 * PaySuccessActivity or PayFailActivity. Callbacks drive most screen updates by posting codes to
 * mHander, and the courier list is cached in App.expressInfoList and reused once present.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.ChooseSaleTypeListener;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.adapter.SaleTypeListViewAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.SystemManagerApi;
import cn.norlenor.android.pay.alipay.AlipayTools;
import cn.norlenor.android.pay.inf.OnPayListener;
import cn.norlenor.android.pay.wx.WxPayListener;
import cn.norlenor.android.pay.wx.WxPayTools;
import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.vo.AddressVO;
import cn.norlenor.android.vo.OrderVO;
import cn.norlenor.android.vo.SaleTypeVO;
import cn.norlenor.android.vo.base.BaseVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class OrderPayActivity extends BaseActivity {
    /**
     * Order being shown, assigned in onCreate before any view setup; most later steps read its id,
     * status or prices.
     */
    private OrderVO orderVO;
    private static final String TAG = "OrderPayActivity";
    private TextView titleTextView;
    private TextView productNameTV;
    private TextView productSpecTV;
    private TextView productOlderTV;
    private TextView priceTV;
    private TextView warranty_amount;
    private TextView gopriceTV;
    private TextView nametelTV;
    private TextView addrTextView;


    /**
     * Created only by addExpressInfo, so it stays null unless a seller views a status 2 order;
     * showExpressInfoDialog checks for null before writing to it.
     */
    private EditText expressCom ;  //快递公司
    /**
     * Tracking-number field, also created only by addExpressInfo; doExpress treats a null field as
     * an empty number.
     */
    private EditText devinumET;

    //保险
    private RelativeLayout warrantyLayout;

    private LinearLayout ly_layout;
    private ImageView logoImageView;
    private ImageView officalLogo;

    /**
     * Display only: made unclickable in onCreate and checked only when the order's warranty value
     * is exactly 1.
     */
    private CheckBox safeCB;     //购买保险
    private RadioButton wechatCB;
    private RadioButton alipayCB;

    private Button buyButton;

    private AddressVO addressVO;

    /**
     * Stays -1 until a radio button is checked, and doOrder refuses to continue while it is -1;
     * the same value is sent to the server and picks the pay SDK in doPay.
     */
    private int payIndex = -1; //1 支付宝 2 微信

    /**
     * Compared with the order's buyer and seller ids to decide which side of the order this
     * account is.
     */
    private int accountId = 0;

    private static final int ORDER_TYPE_IAM_BUYER = 1;
    private static final int ORDER_TYPE_IAM_SALLER = 2;
    /**
     * Remains 0 when the account is neither buyer nor seller, in which case no action controls are
     * added.
     */
    private int orderyType = 0;

    /**
     * Set only by a choice in the courier dialog; doExpress refuses to ship while it is 0 or
     * below.
     */
    private int express_id = 0;

    private static final int REQUEST_CODE_ADDR_CHOOSE = 1023;
    private static final int REQUEST_CODE_PAY_FAIL = 2222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_product_order);

        // Without the order extra nothing else can be filled in, so the screen closes and returns
        // before orderVO is read.
        if (getIntent().getSerializableExtra("OrderVO") == null) {
            finishActivity(null);
            return;
        }

        orderVO = (OrderVO) getIntent().getSerializableExtra("OrderVO");

        // No logged-in account means no uid to compare with the order, so the session is cleared
        // and the screen closed.
        if (App.accountVO == null) {
            App.logout();
            finishActivity(null);
        } else {
            accountId = App.accountVO.getUid();
            // An account matching neither id still gets the read-only details filled in below,
            // because only finishActivity is called and setup continues with orderyType 0.
            if (accountId == orderVO.getBuyerId())
                orderyType = ORDER_TYPE_IAM_BUYER;
            else if (accountId == orderVO.getSellerId())
                orderyType = ORDER_TYPE_IAM_SALLER;
            else
                finishActivity(null);

            ly_layout = (LinearLayout) findViewById(R.id.ly_layout);

            titleTextView = (TextView) findViewById(R.id.titleTextView);
            titleTextView.setText("订单详情");
            productNameTV = (TextView) findViewById(R.id.productNameTV);
            productSpecTV = (TextView) findViewById(R.id.productSpecTV);
            productOlderTV = (TextView) findViewById(R.id.productOlderTV);

            priceTV = (TextView) findViewById(R.id.priceTV);
            logoImageView = (ImageView) findViewById(R.id.pdcLogoIV);
            gopriceTV = (TextView) findViewById(R.id.gopriceTV);
            officalLogo = (ImageView) findViewById(R.id.officalLogo);
            warrantyLayout = (RelativeLayout) findViewById(R.id.warrantyLayout);

            productNameTV.setText(orderVO.getType());
            productSpecTV.setText(orderVO.getCapacity() + " " + orderVO.getColor());
            productOlderTV.setText(orderVO.getNew_pct());
            priceTV.setText(orderVO.getPrice());
            gopriceTV.setText(orderVO.getAmount());

            warranty_amount = (TextView) findViewById(R.id.warranty_amount);
            // The warranty amount is only written when the order has an inspection value above 0;
            // otherwise the layout's own text stays.
            if (orderVO.getInspection() > 0) {
                warranty_amount.setText(orderVO.getWarranty_amount());
            }

            // An empty picture string loads the placeholder drawable itself instead of a URL.
            if (!orderVO.getPic().equals(""))
                Picasso.with(this).load(orderVO.getPic()).placeholder(R.drawable.image_placeholder).fit().centerInside().into(logoImageView);
            else
                Picasso.with(this).load(R.drawable.image_placeholder).fit().centerInside().into(logoImageView);

            // Both inspection and warranty must be above 0; the layout is removed with GONE while
            // the logo becomes INVISIBLE and keeps its space.
            if (orderVO.getInspection() > 0 && orderVO.getWarranty() > 0) {
                warrantyLayout.setVisibility(View.VISIBLE);
                officalLogo.setVisibility(View.VISIBLE);
            } else {
                warrantyLayout.setVisibility(View.GONE);
                officalLogo.setVisibility(View.INVISIBLE);
            }

            // Seeded from the buyer fields stored on the order, so doOrder's address check passes
            // without visiting the address chooser; no area is set here.
            addressVO = new AddressVO();
            addressVO.setId(orderVO.getAddr_id());
            addressVO.setTel(orderVO.getBuyer_tel());
            addressVO.setName(orderVO.getBuyer_name());
            addressVO.setAddr(orderVO.getBuyer_addr());

            RelativeLayout back = (RelativeLayout) findViewById(R.id.backButton);
            back.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    goBack();
                }
            });
            nametelTV = (TextView) findViewById(R.id.nametelTV);
            addrTextView = (TextView) findViewById(R.id.addressTV);

            safeCB = (CheckBox) findViewById(R.id.buySafe);
            safeCB.setClickable(false);

            if (orderVO.getWarranty() == 1)
                safeCB.setChecked(true);
            else
                safeCB.setChecked(false);

            buyButton = (Button)findViewById(R.id.buyNow);
            // Hidden by default; only addPayWay, addExpressInfo and setConfirmReceipt make it
            // visible, so states without an action show no button.
            buyButton.setVisibility(View.INVISIBLE);
            Log.e(TAG,"***** orderytype: "+orderyType +",  status: "+orderVO.getStatus());

            // Buyer states: 0 and 1 add the payment choice; 2, 4 and 5 hide the warranty row and
            // show the warranty days; 3 does the same and adds the confirm-receipt button.
            if (orderyType == ORDER_TYPE_IAM_BUYER) {
                switch (orderVO.getStatus()) {
                    case 0:
                    case 1:
                        addPayWay(ly_layout);
                        break;
                    case 2:
                        warrantyLayout.setVisibility(View.GONE);
                        addWarrantyLeftDays(ly_layout);
                        break;
                    case 3:
                        warrantyLayout.setVisibility(View.GONE);
                        addWarrantyLeftDays(ly_layout);
                        setConfirmReceipt();
                        break;
                    case 4:
                        warrantyLayout.setVisibility(View.GONE);
                        addWarrantyLeftDays(ly_layout);
                        break;
                    case 5:
                        warrantyLayout.setVisibility(View.GONE);
                        addWarrantyLeftDays(ly_layout);
                    default:
                        break;
                }
            } else if (orderyType == ORDER_TYPE_IAM_SALLER){
                switch (orderVO.getStatus()) {
                    case 2:
                        warrantyLayout.setVisibility(View.GONE);
                        addExpressInfo(ly_layout);
                        addWarrantyLeftDays(ly_layout);
                        break;
                    case 3:
                        warrantyLayout.setVisibility(View.GONE);
                        addWarrantyLeftDays(ly_layout);
                        break;
                    case 4:
                    case 5:
                        warrantyLayout.setVisibility(View.GONE);
                        addWarrantyLeftDays(ly_layout);
                        break;
                    default:
                        break;
                }
            }



            // Queues code 1001 so the handler fills the name, phone and address lines from
            // addressVO once onCreate has returned.
            mHander.sendEmptyMessage(1001);
            // Replaces the generic title set earlier with one that names the order status.
            setLayoutTitle();
        }
    }

    /**
     * The picker button fetches the courier list when App.expressInfoList is null, and that fetch
     * posts 1003 on success; with the list already cached it posts 1003 straight away to open the
     * dialog.
     */
    private void addExpressInfo(LinearLayout ly_layout) {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.sub_express, null);
        expressCom = (EditText) layout.findViewById(R.id.expressCom);

        layout.findViewById(R.id.expresscomButton).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                expressCom.requestFocus();
                if(App.expressInfoList == null){
                    loadExpressInfo();
                }else{
                    mHander.sendEmptyMessage(1003);
                }
            }
        });


        devinumET = (EditText) layout.findViewById(R.id.devinumET);

        ly_layout.addView(layout);

        buyButton.setText("确认发货");
        buyButton.setVisibility(View.VISIBLE);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doExpress();
            }
        });
    }

    /**
     * The button only opens a confirmation dialog; the receipt request is sent after the user
     * confirms, and the dialog is closed first.
     */
    private void setConfirmReceipt() {
        buyButton.setText("收货");
        buyButton.setVisibility(View.VISIBLE);
        buyButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                createConfirmDialog("确认收货?", "确定", new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        closeConfirmDialog();
                        doGetGoods(orderVO.getId());
                    }
                }, "取消");
            }
        });
    }

    /**
     * Each listener unchecks the other button, so at most one stays checked; unchecking events are
     * ignored, leaving payIndex at the last checked choice.
     */
    private void addPayWay(LinearLayout ly_layout) {
        LinearLayout payWayLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.sub_payway, null);
        wechatCB = (RadioButton) payWayLayout.findViewById(R.id.wechatPay);
        alipayCB = (RadioButton) payWayLayout.findViewById(R.id.aliPay);
        wechatCB.setChecked(false);
        alipayCB.setChecked(false);

        wechatCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payIndex = 2;
                    alipayCB.setChecked(false);
                }
            }
        });
        alipayCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            payIndex = 1;
                            wechatCB.setChecked(false);
                        }
                    }
                }

        );

        ly_layout.addView(payWayLayout);

        buyButton.setText("付款");
        buyButton.setVisibility(View.VISIBLE);
        buyButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                doOrder();
            }
        });
    }

    /**
     * Adds a row showing the order's warranty days below the existing content each time it is
     * called.
     */
    private void addWarrantyLeftDays(LinearLayout ly_layout) {
        RelativeLayout warrantyDaysLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.sub_warranty, null);
        TextView days = (TextView) warrantyDaysLayout.findViewById(R.id.leftDays);

        days.setText(orderVO.getWarranty_days());


        ly_layout.addView(warrantyDaysLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen in the shared App.baseActivity field every time it comes back to the
        // foreground.
        App.baseActivity = this;
    }

    private void goBack() {
        finishActivity(null);
    }

    /**
     * The chosen address comes back through onActivityResult under REQUEST_CODE_ADDR_CHOOSE.
     */
    public void goAddressChoosePage() {
        Intent intent = new Intent(getApplicationContext(), AddressChooseActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADDR_CHOOSE);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Only an accepted choice replaces addressVO, read from the "AddressChoose" extra; 1001
        // then redraws the address lines.
        if (requestCode == REQUEST_CODE_ADDR_CHOOSE && resultCode == RESULT_OK) {
            addressVO = (AddressVO) data.getSerializableExtra("AddressChoose");
            mHander.sendEmptyMessage(1001);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The courier choice is checked before the tracking number, and orderPosted is sent only when
     * express_id is above 0 and the number is non-empty.
     */
    private void doExpress() {
        String expNum = "";
        if(devinumET != null){
            expNum = devinumET.getText().toString();
        }
        if(express_id <=0){
            showToast("请选择快递公司.",Toast.LENGTH_SHORT);
        }else {
            if (expNum == null || "".equals(expNum)) {
                showToast("请填写快递单号.",Toast.LENGTH_SHORT);
            } else {
                // A final copy is needed so the anonymous Runnable can capture the number.
                final String expStr = expNum;
                showWaittingDialog(new Runnable() {
                    @Override
                    public void run() {
                        // On success the screen closes after the success dialog. On error the
                        // server's message shows, and the form stays for another try.
                        AccountManagerApi.getInstence().orderPosted(orderVO.getId(), expStr, express_id, new ApiCallback() {
                            @Override
                            public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                                closeWaitingDialog(null);
                                createSuccessDialog("提交成功.",new Runnable(){
                                    public void run() {
                                        finishActivity(null);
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
        }
    }

    /**
     * Checks the address, then the payment method, and only then asks the server for pay
     * parameters for this order and payIndex.
     */
    private void doOrder() {
        if (addressVO == null) {
            showToast("请选择收货地址.",Toast.LENGTH_LONG);
        } else if (payIndex == -1) {
            showToast("请选择支付方式.",Toast.LENGTH_LONG);
        } else {

            showWaittingDialog(new Runnable() {
                @Override
                public void run() {
                    AccountManagerApi.getInstence().getOrderPay(orderVO.getId(), payIndex, new ApiCallback() {
                        @Override
                        public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                            // On success the message string is the pay parameters; the waiting
                            // dialog stays open until a pay listener callback closes it.
                            doPay(payIndex, msg);
                        }

                        @Override
                        public void onError(int resultCode, String msg) {
                            closeWaitingDialog(null);
                            // A failed request leaves this screen once the error dialog is
                            // dismissed.
                            createErrorDialog(msg, new Runnable() {
                                @Override
                                public void run() {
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
     * Type 1 uses Alipay: success goes straight to paySuccess, waiting shows a notice and stays
     * here, and an error goes to payFailure. Type 2 uses WeChat, where onPaySuccess only closes
     * the dialog and the final result comes through wxPayListener.
     */
    private void doPay(int payType, String params) {
        Log.e(TAG, "**** 支付params: " + params);
        if (payType == 1) {

            AlipayTools apliPay = new AlipayTools(this, new OnPayListener() {
                @Override
                public void onPayStart() {
                }

                @Override
                public void onPaySuccess() {
                    closeWaitingDialog(null);
                        paySuccess();
                }

                @Override
                public void onPayWaiting() {
                    closeWaitingDialog(null);
                    createSuccessDialog("支付结果确认中.",null);
                }

                @Override
                public void onPayError(String err, String errCode, Throwable e) {
                    closeWaitingDialog(null);

                    payFailure();
                }
            });
            apliPay.onPay(params, 0.01f);
        } else if(payType == 2){
            Log.e(TAG,"当前是 微信支付");
            WxPayTools wxPayTools = new WxPayTools(this, new OnPayListener() {
                @Override
                public void onPayStart() {
                    // Stores wxPayListener in App.wxPayListener when payment starts; its
                    // wxPayFinished callback is what leads to the success or failure screen.
                    App.wxPayListener = wxPayListener;
                }

                @Override
                public void onPaySuccess() {
                    closeWaitingDialog(null);
                }

                @Override
                public void onPayWaiting() {
                    closeWaitingDialog(null);
                    createSuccessDialog("支付结果确认中.",null);
                }

                @Override
                public void onPayError(String err, String errCode, Throwable e) {
                    closeWaitingDialog(null);
                    payFailure();
                }
            });
            wxPayTools.onPay(params, 0.01f);
        }
    }
    /**
     * FromFlag 2 makes PaySuccessActivity send the OrderId back; the same intent also becomes this
     * screen's RESULT_OK result before it finishes.
     */
    private void paySuccess(){
        Intent intent = new Intent(OrderPayActivity.this,
                PaySuccessActivity.class);
        intent.putExtra("FromFlag", 2);
        intent.putExtra("OrderId", orderVO.getId());
        startActivity(intent);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

    }
    /**
     * This screen finishes right after opening the failure screen, so dismissing that screen leads
     * back to whatever opened this one.
     */
    private void payFailure(){
            Intent intent = new Intent(OrderPayActivity.this,PayFailActivity.class);
            startActivityForResult(intent,REQUEST_CODE_PAY_FAIL);
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Bound to the main thread's looper, so callbacks that post here update views on the main
     * thread. 1001 redraws the address, 1002 toasts msg.obj, 1003 opens the courier dialog, 2001
     * leads to success, and 2002 and 2003 both lead to failure.
     */
    final Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    if (addressVO != null) {
                        nametelTV.setText(addressVO.getName() + " " + addressVO.getTel());
                        addrTextView.setText(addressVO.getArea() + " " + addressVO.getAddr());
                        nametelTV.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1002:
                    // Expects a String in msg.obj, as doGetGoods sends.
                    String tips = (String)msg.obj;
                    showToast(tips,Toast.LENGTH_SHORT);
                    break;
                case 2001:
                    closeWaitingDialog(null);
                    paySuccess();
                    break;
                case 2003:
                    closeWaitingDialog(null);
                    payFailure();
                    break;
                case 2002:
                    closeWaitingDialog(null);
                    payFailure();
                    break;
                case 1003:
                    showExpressInfoDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only a non-empty reply is cast item by item to SaleTypeVO, cached and shown; an empty list
     * caches nothing and opens no dialog, so the next tap fetches again.
     */
    private void loadExpressInfo(){
        showWaittingDialog(new Runnable() {
            @Override
            public void run() {

                SystemManagerApi.getInstence().getExpressInfo(new ApiCallback() {
                    @Override
                    public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                        closeWaitingDialog(null);
                        if (mList.size() > 0) {
                            LinkedList<SaleTypeVO> expressList = new LinkedList<SaleTypeVO>();
                            for (BaseVO vo : mList) {
                                expressList.add((SaleTypeVO) vo);
                            }
                            App.expressInfoList = expressList;
                            mHander.sendEmptyMessage(1003);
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
     * Lists the cached couriers in a dialog 320 dp high, converted to pixels. A choice closes the
     * dialog and writes the name into expressCom and the id into express_id, which doExpress
     * requires.
     */
    public void showExpressInfoDialog() {
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_sale_type, null);
        ListView listView = (ListView) layout.findViewById(R.id.typeListView);
        final SaleTypeListViewAdapter mAdapter = new SaleTypeListViewAdapter(this, 0, App.expressInfoList);
        mAdapter.setChooseSaleTypeListener(new ChooseSaleTypeListener() {
            @Override
            public void onChoose(String str, int id) {
                closeBaseDialog(null);
                if (expressCom != null) {
                    expressCom.setText(str);
                    express_id = id;
                }
            }
        });
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mAdapter);
        showBaseDialog("物流公司", layout, null, LayoutParams.WRAP_CONTENT, SystemUtil.dip2px(this, 320.0f));
    }

    /**
     * Sends the receipt request without a waiting dialog; success only toasts through code 1002,
     * leaving the screen and its button as they were.
     */
    public void doGetGoods(int order_id) {
        AccountManagerApi.getInstence().orderReceived(order_id, new ApiCallback() {
            @Override
            public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                mHander.obtainMessage(1002,"已确认收货").sendToTarget();
            }

            @Override
            public void onError(int resultCode, String msg) {
                createErrorDialog(msg, null);
            }
        });
    }

    /**
     * Maps WeChat result codes to handler messages: 4400 posts 2001 for success, while 4401 and
     * 4402 post failure codes; any other code posts nothing, leaving the waiting dialog open.
     */
    final WxPayListener wxPayListener = new WxPayListener() {

        @Override
        public void wxPayFinished(int payCode) {
            switch (payCode) {
                case 4400:
                    mHander.sendEmptyMessage(2001);
                    break;
                case 4402:
                    mHander.sendEmptyMessage(2002);
                    break;
                case 4401:
                    mHander.sendEmptyMessage(2003);
                    break;
            }
        }
    };


    /**
     * Statuses 0 to 5 each get their own title; any other value falls back to the generic
     * order-details title.
     */
    private void setLayoutTitle(){
        switch (orderVO.getStatus()) {
            case 0:
                titleTextView.setText("订单未付款");
                break;
            case 1:
                titleTextView.setText("订单支付中");
                break;
            case 2:
                titleTextView.setText("订单待发货");
                break;
            case 3:
                titleTextView.setText("订单待收货");
                break;
            case 4:
                titleTextView.setText("订单已完成");
                break;
            case 5:
                titleTextView.setText("订单已取消");
                break;
            default:
                titleTextView.setText("订单详情");
                break;
        }
    }
}
