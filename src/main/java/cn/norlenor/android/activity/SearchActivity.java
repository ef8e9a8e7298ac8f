/*
 * Lists the products of one item, chosen by the searchItemId extra, and loads them page by page.
 * doSearch starts each page: the first call shows a waiting dialog and later calls fetch silently,
 * while bLock allows one request at a time. getSearchItems appends each page to mProductList and
 * lowers the lBefore cursor to the oldest timestamp seen. mHandler's 2001 message then pushes the
 * list to the adapter and unlocks. A product is opened through getProductDetail and
 * switchProductDetailActivity, and a RESULT_OK from the detail screen removes that product from
 * the list.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.adapter.SearchListViewAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.ProductManagerApi;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

public class SearchActivity extends BaseActivity {

    private static final String TAG = "SearchActivity";

    private static final int PAGE_COUNT = 12;

    private static final int SEARCH_BY_TIME_DESC = 0;
    private static final int SEARCH_BY_TIME_ASC = 1;
    private static final int SEARCH_BY_PRICE_ASC = 2;
    private static final int SEARCH_BY_PRICE_DESC = 3;
    private static final int REQUEST_CODE_BUY_IT = 3003;

    private ListView mListView;
    private String searchType = "";
    private SearchListViewAdapter mViewAdapter;
    private LinkedList<ProductVO> mProductList;
    /**
     * Paging cursor: starts at the current time in seconds and only ever moves down to the oldest
     * timestamp received, and it is sent with every page request.
     */
    private long lBefore = 0;
    private long lBeforeOld = 0;
    private int iCurrFlag = 0;
    /**
     * True while a page request is pending; doSearch ignores calls until a 2001 message clears it.
     */
    private boolean bLock = false;
    private boolean bFirstIn = true;
    private int searchItemId;

    static final int UP_FLUSH = 1001;
    static final int DOWN_FLUSH = 1002;

    final
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Pushes mProductList to the adapter and reopens doSearch for the next page. It is
                // sent after a non-empty page arrives, after a page request fails and after a
                // detail screen returns RESULT_OK.
                case 2001: {
                    mViewAdapter.updateList(mProductList);
                    bLock = false;
                }

                break;
                default:
                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        mProductList = new LinkedList();
        iCurrFlag = 0;
        lBefore = System.currentTimeMillis() / 1000;
        lBeforeOld = lBefore;
        searchType = getIntent().getStringExtra("searchType");
        searchItemId = getIntent().getIntExtra("searchItemId", 0);

        Log.e(TAG, "searchItemId: " + searchItemId);
        Log.e(TAG, "searchType: " + searchType);

        findViewById(R.id.backButton).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                goBack(false);
            }
        });

        mListView  = (ListView)findViewById(R.id.pull_refresh_list);
        // mProductList is passed here and later changed in place by getSearchItems and
        // onActivityResult, each change followed by a 2001 message that calls updateList.
        mViewAdapter = new SearchListViewAdapter(this, mListView, 0, mProductList);

        mListView.setAdapter(mViewAdapter);
        mListView.setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.baseActivity = this;
    }

    public void doSearch() {
        // A call made while a request is pending is dropped, not queued, so repeated calls cannot
        // fetch the same page twice.
        if (!bLock) {
            bLock = true;
            if (bFirstIn) {
                bFirstIn = false;
                showSearchLoading();
            } else {
                getSearchItems();
            }
        }
    }

    private void showSearchLoading() {
        showWaittingDialog(new Runnable() {
            @Override
            public void run() {
                getSearchItems();
            }
        }) ;
    }

    private void goBack(Boolean bResult) {
        if (bResult) {
            setResult(RESULT_OK);
        }
        finishActivity(null);
    }

    private void getSearchItems() {
            ProductManagerApi.getInstence().getProductItems(searchItemId, lBefore, 0, PAGE_COUNT, iCurrFlag,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                            closeWaitingDialog(null);
                            // An empty page sends no 2001 message, so bLock stays true and every
                            // later doSearch call is ignored; an empty reply ends paging for this
                            // screen.
                            if (mList.size() > 0) {
                                LinkedList<ProductVO> newLs = new LinkedList();
                                for (BaseVO vo : mList) {
                                    // Every entry is cast to ProductVO, so the reply is expected
                                    // to hold only products.
                                    newLs.add((ProductVO) vo);
                                    // Example: with lBefore at 1000 and a page stamped 980, 950
                                    // and 990, lBefore ends at 950, the cursor for the next
                                    // request.
                                    long newBef = ((ProductVO)vo).getTimestamp();
                                    if (lBefore > newBef) {
                                        lBefore = newBef;
                                    }
                                }
                                Log.e(TAG, "**** 获取商品列表成功, 新增数据条数: " + newLs.size());
                                // New pages are appended after the rows already listed.
                                mProductList.addAll(newLs);
                                Log.e(TAG, "新留言放到列表<后>端, 当前长度: " + mProductList.size());
                                mHandler.sendEmptyMessage(2001);
                            }
                        }

                        @Override
                        public void onError(int resultCode, String msg) {
                            closeWaitingDialog(null);
                            // Reopens doSearch, so reaching the end of the list asks for the page again.
                            mHandler.sendEmptyMessage(2001);
                        }
                    });
    }

    public void switchProductDetailActivity(Class<?> cls, ProductVO productVO) {
        Intent intent = new Intent(this, cls);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ProductVO", productVO);
        intent.putExtras(bundle);
        // The request code lets onActivityResult pick out this result and remove the product the
        // detail screen reports back.
        startActivityForResult(intent, REQUEST_CODE_BUY_IT);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void getProductDetail(final int product_id) {
        Log.e(TAG, "显示商品详情: productid: " + product_id);
        showWaittingDialog(new Runnable() {
            @Override
            public void run() {
                ProductManagerApi.getInstence().getProductDetails(product_id, new ApiCallback() {
                    @Override
                    public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                        closeWaitingDialog(null);
                        // Only the first entry of the reply is used as the product to show.
                        ProductVO productVO = (ProductVO) mList.get(0);
                        switchProductDetailActivity(ProductDetailActivity.class, productVO);
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        closeWaitingDialog(null);
                        bLock = false;
                    }
                });
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_BUY_IT:
                if (resultCode == RESULT_OK) {
                    // The detail screen reports the product through the goods_id extra. The first
                    // entry with that id is removed and the loop stops at once, so the iteration
                    // never continues over the changed list.
                    int goods_id = data.getIntExtra("goods_id", 0);
                    for (ProductVO vo : mProductList) {
                        if (vo.getId() == goods_id) {
                            mProductList.remove(vo);
                            break;
                        }
                    }
                    // Sent whether or not an entry matched, so the adapter is refreshed in both
                    // cases.
                    mHandler.sendEmptyMessage(2001);
                }
        }

    }
}
