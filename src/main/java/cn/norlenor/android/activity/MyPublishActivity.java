/*
 * Shows the user's own sale items in a list with two tabs, published and unpublished, and opens
 * the publish flows, on/off-sale confirmation and product detail pages. Each tab change sets
 * iCurFlag, animates the underline and calls getSaleItems. Its callback refills the shared
 * productVOs list and posts message 1001, so mHandler passes the list to the adapter and redraws
 * the red dots. goPublishPage fetches a sale detail and posts 2001 or 2002, and mHandler then
 * starts the self or platform publish flow. The activity observes App.mObservable from onCreate
 * until onDestroy, and update only logs.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.adapter.MyPublishRecyclerViewAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.ProductManagerApi;
import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.vo.OrderStatusVO;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

/**
 * Lists the user's own goods on two tabs, published and unpublished, with a red dot on a tab that
 * has new status. It registers with App.mObservable until it is destroyed, but update only logs.
 */
public class MyPublishActivity extends BaseActivity implements Observer {

    private static final String TAG = "MyPublishActivity";
    private Button unpublishBtn;
    private Button publishBtn;
    private RecyclerView mRecyclerView;
    /**
     * Backing list shared with the adapter, which receives this same instance in its constructor;
     * getSaleItems clears and refills it in place.
     */
    private LinkedList<ProductVO> productVOs;
    private MyPublishRecyclerViewAdapter myPublishRecyclerViewAdapter;
    private ImageView underLine;
    /**
     * "已上架"  0    "未上架"  1
     */
    private int iCurFlag = 0;       //默认显示已上架的数据
    /**
     * Distance the underline travels, in pixels: 70 dp converted by SystemUtil.dip2px. The
     * underline slides between offset 0 and this value.
     */
    private int underW;
    private int screenWidth;
    private ImageView unpshReddot;
    private ImageView pshReddot;
    /**
     * Latest status record from getSaleItems. A response without an OrderStatusVO leaves the
     * previous record, and so the previous red-dot counts, in place.
     */
    private OrderStatusVO orderStatusVO;

    /**
     * 消息传递，统一事件传递
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:  //更新数据
                    // Passes the same inverted flag that getSaleItems used, e.g. 1 while the
                    // published tab is shown.
                    myPublishRecyclerViewAdapter.updateList(productVOs, (iCurFlag + 1) % 2);
                    // 更新 tab 右上角 status 的红点信息
                    updateReddot();
                    break;
                case 2001:  //跳转到自家发布页
                    // msg.obj is the ProductVO that goPublishPage fetched.
                    swichPshActivity((ProductVO) msg.obj, true);
                    break;
                case 2002:   //跳转到平台发布页
                    swichPshActivity((ProductVO) msg.obj, false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_publish);

        screenWidth = SystemUtil.getScreenWidth(this);
        underW = SystemUtil.dip2px(this, 70);

        // 已上架 未上架 红点
        pshReddot = (ImageView) findViewById(R.id.psh_reddot_iv);
        unpshReddot = (ImageView) findViewById(R.id.unpsh_reddot_iv);

        // 返回按钮
        findViewById(R.id.backButton).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                goBack();
            }
        });


        productVOs = new LinkedList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.pshListRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        //set layout manager
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        //set adapter
        myPublishRecyclerViewAdapter = new MyPublishRecyclerViewAdapter(this, productVOs);
        mRecyclerView.setAdapter(myPublishRecyclerViewAdapter);
        //set item animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //tab
        underLine = (ImageView) findViewById(R.id.underline);
        publishBtn = (Button) findViewById(R.id.publishedBtn);

        publishBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Tapping the tab that is already selected does nothing, so no duplicate fetch or
                // underline animation runs.
                if (iCurFlag != 0) {
                    iCurFlag = 0;
                    switchTabs();
                }
            }
        });

        unpublishBtn = (Button) findViewById(R.id.unpublishedBtn);

        unpublishBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (iCurFlag != 1) {
                    iCurFlag = 1;
                    switchTabs();
                }
            }
        });
        // Initial colours match iCurFlag 0: the published tab gets green_word and the other tab
        // white. switchTabs swaps them.
        unpublishBtn.setTextColor(Color.WHITE);
        publishBtn.setTextColor(getResources().getColor(R.color.green_word));
        // 默认显示已上架的数据
        getSaleItems((iCurFlag + 1) % 2);

        // Paired with deleteObserver in onDestroy.
        App.mObservable.addObserver(this);
    }

    private void goBack() {
        finishActivity(MyPublishActivity.this);
    }

    /**
     * 切换显示 tab 列表
     */
    private void switchTabs() {
        // The underline moves from underW to 0 for the published tab and from 0 to underW for the
        // unpublished tab. The offsets are relative to the laid-out position, and fillAfter holds
        // the end point, so each start matches the previous end.
        if (iCurFlag == 0) {
            setUnderLineAnimation(underLine, 200, 0, underW, 0);
            unpublishBtn.setTextColor(Color.WHITE);
            publishBtn.setTextColor(getResources().getColor(R.color.green_word));
        } else {
            setUnderLineAnimation(underLine, 200, 0, 0, underW);
            publishBtn.setTextColor(Color.WHITE);
            unpublishBtn.setTextColor(getResources().getColor(R.color.green_word));
        }
        // 获取当前 tab 对应的数据
        getSaleItems((iCurFlag + 1) % 2);
    }

    /**
     * 切换tab动画
     */
    private void setUnderLineAnimation(final View view, long duration, final long startOffset, final float fromX, final float toX) {
        // Horizontal only; both Y deltas are 0.
        final TranslateAnimation ani = new TranslateAnimation(fromX, toX, 0, 0);
        ani.setInterpolator(new AccelerateInterpolator());
        ani.setDuration(duration);
        ani.setStartOffset(startOffset);
        // Without fillAfter, the underline would jump back to its laid-out position when the
        // animation ends.
        ani.setFillAfter(true);

        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // The new left edge adds the travelled distance, e.g. fromX 0 and toX underW shift
                // it right by underW. The view is then laid out there with the animation cleared.
                int left = view.getLeft() + (int) (toX - fromX);
                int top = view.getTop();
                int width = view.getWidth();
                int height = view.getHeight();
                view.clearAnimation();
                view.layout(left, top, left + width, top + height);
            }
        });
        view.startAnimation(ani);
    }

    @Override
    protected void onResume() {
        Log.e(TAG, ">>>>> onResume");
        super.onResume();
        // Records this activity as App.baseActivity each time it comes back to the foreground.
        App.baseActivity = this;
    }

    @Override
    protected void onDestroy() {
        // Without this, the observable reached through App would keep a reference to the destroyed
        // activity.
        App.mObservable.deleteObserver(this);
        super.onDestroy();
    }

    /**
     * pub_ok is the inverted tab flag. A waiting dialog wraps the request and is closed on both
     * success and error.
     */
    private void getSaleItems(final int pub_ok) {
        showWaittingDialog(new Runnable() {
            @Override
            public void run() {
                AccountManagerApi.getInstence().getMySaleItems(pub_ok, new ApiCallback() {
                    @Override
                    public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                        closeWaitingDialog(null);
                        if (mList.size() >= 0) {
                            // Clearing first keeps rows from the other tab out of the list. On
                            // error, the list keeps its previous contents.
                            productVOs.clear();
                            // Responses mix types. ProductVO rows go into the list, and an
                            // OrderStatusVO becomes orderStatusVO; if there are several, the last
                            // one wins.
                            for (BaseVO vo : mList) {
                                if (vo instanceof ProductVO) {
                                    productVOs.add((ProductVO) vo);
                                } else if (vo instanceof OrderStatusVO) {
                                    orderStatusVO = (OrderStatusVO) vo;
                                }
                            }
                            // The adapter and the red dots are updated through mHandler with
                            // message 1001.
                            mHandler.sendEmptyMessage(1001);
                        }
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        closeWaitingDialog(null);
                    }
                });
            }
        });
    }

    /**
     * 去发布处理
     *
     * @param position 列表中的 position 坐标值
     * @param pid      Pid
     * @param status   订单状态
     * @param isSelf   是否跳转到自家发布页
     */
    public void goPublishPage(final int position, final int pid, final int status, final boolean isSelf) {
        // Fetches the sale detail for pid and posts its first element as a ProductVO: 2001 for the
        // self flow, 2002 for the platform flow. An empty result opens nothing.
        Log.e(TAG, "跳转发布页");
        showWaittingDialog(new Runnable() {
            @Override
            public void run() {
                AccountManagerApi.getInstence().getSaleDetail(pid, new ApiCallback() {
                    @Override
                    public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                        closeWaitingDialog(null);
                        if (mList.size() > 0) {
                            ProductVO vo = (ProductVO) mList.get(0);
                            if (isSelf) {
                                mHandler.obtainMessage(2001, vo).sendToTarget();
                            } else {
                                mHandler.obtainMessage(2002, vo).sendToTarget();
                            }
                        }
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        closeWaitingDialog(null);
                    }
                });
            }
        });

    }

    /**
     * 切换自家平台发布页面
     */
    private void swichPshActivity(ProductVO pvo, boolean isSelf) {
        // The target is SelfPublishFlowActivity when isSelf is true, otherwise
        // PlatformPublishFlowActivity. Either one receives the product under the key
        // PublishProductVO.
        Intent intent = null;
        if (isSelf) {
            intent = new Intent(
                    getApplicationContext(),
                    SelfPublishFlowActivity.class);
        } else {
            intent = new Intent(
                    getApplicationContext(),
                    PlatformPublishFlowActivity.class);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("PublishProductVO", pvo);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 上下架商品处理
     *
     * @param gid      商品id
     * @param onOff    0: 下架  1: 上架
     * @param runnable 成功后执行, 可为 null
     */
    public void onOffSale(final int gid, final int onOff, final Runnable runnable) {

        String title;
        // Only onOff 1 asks about putting the item on sale; any other value, including 0, gets the
        // take-off-sale title.
        if (onOff == 1) {
            title = "是否上架货品?";
        } else {
            title = "是否下架货品?";
        }

        createConfirmDialog(title, "确定", new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showWaittingDialog(new Runnable() {
                    @Override
                    public void run() {
                        // The confirm dialog closes inside the waiting-dialog runnable, just
                        // before the request starts.
                        closeConfirmDialog();
                        ProductManagerApi.getInstence().productOnOffSale(gid, onOff,
                                new ApiCallback() {
                                    @Override
                                    public void onSuccess(
                                            LinkedList<BaseVO> mList, String msg) {
                                        closeWaitingDialog(null);
                                        // runnable runs only after a successful response; on
                                        // error, only the waiting dialog closes.
                                        if (runnable != null) {
                                            runnable.run();
                                        }
                                    }

                                    @Override
                                    public void onError(int resultCode, String msg) {
                                        closeWaitingDialog(null);
                                    }
                                });
                    }
                });
            }
        }, "取消");
    }

    /**
     * 显示商品详情
     */
    public void getProductDetail(final int product_id) {
        Log.e(TAG, "显示商品详情: productid: " + product_id);
        showWaittingDialog(new Runnable() {
            @Override
            public void run() {
                ProductManagerApi.getInstence().getProductDetails(product_id, new ApiCallback() {
                    @Override
                    public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                        closeWaitingDialog(null);
                        // The first element of the response is taken as the product to show.
                        ProductVO productVO = (ProductVO) mList.get(0);

                        switchProductDetailActivity(ProductDetailActivity.class, productVO);
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        closeWaitingDialog(null);
                    }
                });
            }
        });
    }

    public void switchProductDetailActivity(Class<?> cls, ProductVO productVO) {
        Intent intent = new Intent(
                this,
                cls);

        Bundle bundle = new Bundle();
        // Uses the key ProductVO, which differs from the PublishProductVO key used for the publish
        // flows.
        bundle.putSerializable("ProductVO", productVO);
        intent.putExtras(bundle);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void update(Observable observable, Object data) {      //接收 Observable 通知
        String msg = "";
        // Only String payloads are logged as text; null or any other type logs as an empty
        // message.
        if (data != null && (data instanceof String)) {
            msg = (String) data;
        }
        Log.e(TAG, "****>>>>> MyPublishActivity update: " + msg);
    }

    /**
     * 更新 tab 右上角 status 的红点信息
     */
    private void updateReddot() {
        // A red dot shows only on a tab that is not currently selected and only when its count is
        // above 0.
        if (orderStatusVO != null) {
            // 更新未上架的数据
            if (orderStatusVO.getRd() > 0 && iCurFlag != 1) {
                unpshReddot.setVisibility(View.VISIBLE);
            } else {
                unpshReddot.setVisibility(View.INVISIBLE);
            }
            // 更新已上架的数据
            if (orderStatusVO.getPub_rd() > 0 && iCurFlag != 0) {
                pshReddot.setVisibility(View.VISIBLE);
            } else {
                pshReddot.setVisibility(View.INVISIBLE);
            }
        } else {
            // Both dots stay hidden until a response has carried an OrderStatusVO.
            pshReddot.setVisibility(View.INVISIBLE);
            unpshReddot.setVisibility(View.INVISIBLE);
        }
    }
}
