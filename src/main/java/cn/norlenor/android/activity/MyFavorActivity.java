/*
 * Shows the user's favourites. onCreate loads them behind a waiting dialog, appends the ProductVO
 * entries to favorList, hands it to the adapter and refreshes through uiHandler. cancelFav removes
 * an entry by list position once the server confirms. getProductDetail opens ProductDetailActivity
 * for a result, and a cancel-success result from there removes the entry by product id.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.adapter.FavorListViewAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.ProductManagerApi;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

/**
 * 我的收藏
 */
public class MyFavorActivity extends BaseActivity {
	private static final String TAG = "MyFavorActivity";
	
	/**
	 * Passed to the adapter at construction and again through updateList. It is changed by the
	 * load callback, handler message 1002 and onActivityResult.
	 */
	private LinkedList <ProductVO> favorList;
	
	private ListView mListView;
	private FavorListViewAdapter mListViewAdapter;
	
	/**
	 * Request code for the detail screen; the result code means the favourite was cancelled there.
	 */
	public static final int REQUEST_CODE_CANCEL_FAVOR = 3110;
	public static final int RESULT_CODE_CANCEL_FAVOR_SUCCESS = 3210;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_myfavor);
		
		mListView = (ListView) findViewById(R.id.favorListView);
		
		favorList = new LinkedList<ProductVO>();
		
		mListViewAdapter = new FavorListViewAdapter(this, mListView, 0, favorList);
		mListView.setAdapter(mListViewAdapter);
		mListView.setSelected(true);
		mListView.setFocusable(true);
		
		final RelativeLayout back = (RelativeLayout) findViewById(R.id.backButton);
		back.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				finishActivity(null);
			}
			
		});
		
		getFavLists();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		App.baseActivity = this;
	}
	
    /**
     * 获取收藏列表
     */
    
    private void getFavLists() {
    	showWaittingDialog(new Runnable() {

			@Override
			public void run() {
				AccountManagerApi.getInstence().getFavItems(new ApiCallback() {

					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg) {
						closeWaitingDialog(null);
						
						// Entries that are not ProductVO are skipped. Items are appended without
						// clearing, which is safe only because the load runs once from onCreate.
						for (BaseVO baseVO: mList) {
							if (baseVO instanceof ProductVO) {
								favorList.add((ProductVO) baseVO);
							}
						}
						
						// The redraw itself runs through handler message 1001.
						mListViewAdapter.updateList(favorList);
						uiHandler.sendEmptyMessage(1001);
					}

					@Override
					public void onError(int resultCode, String msg) {
						closeWaitingDialog(null);
						createErrorDialog(msg, new Runnable() {

							@Override
							public void run() {
								// With 0 no result is set, because goBack sets one only for
								// positive codes; the activity just finishes.
								goBack(0);
							}
							
						});
					}
					
				});
			}
    		
    	});
    }
    
    public void cancelFav(final int product_id, final int listPosition) {
    	showWaittingDialog(new Runnable() {

			@Override
			public void run() {
				AccountManagerApi.getInstence().cancelFav(product_id, new ApiCallback() {

					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg) {
						closeWaitingDialog(null);
						// The list position travels as arg1 so message 1002 knows which row to
						// drop.
						uiHandler.obtainMessage(1002, listPosition, 0).sendToTarget();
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
	 * 返回
	 * @param resultCode
	 */
	
    private void goBack(int resultCode) {
    	if (resultCode > 0) {
    		setResult(resultCode);
    	}
		finishActivity(null);
	}
    
    final Handler uiHandler = new Handler() {
    	
    	@Override
    	public void dispatchMessage(Message msg) {
    		switch (msg.what) {
    		case 1001: {	// 列表已加载
    			mListViewAdapter.notifyDataSetChanged();
    			break;
    		}
    		
    		case 1002:	// 取消收藏成功
    			favorList.remove(msg.arg1);
    			mListViewAdapter.deleteItem(msg.arg1);
    			showToast("已取消收藏.", Toast.LENGTH_SHORT);
    			break;
    		}
    	}
    	
    };
    
	public void getProductDetail(final int product_id) {
		Log.e(TAG, "显示商品详情: productid: " + product_id);
		showWaittingDialog(new Runnable() {

			@Override
			public void run() {
				ProductManagerApi.getInstence().getProductDetails(product_id, new ApiCallback() {

					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg) {
						closeWaitingDialog(null);
						// The first element of the reply is taken as the product.
						ProductVO productVO = (ProductVO) mList.get(0);
				        switchProductDetailActivity(ProductDetailActivity.class, productVO);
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
	 * 跳转
	 * @param cls
	 * @param productVO
	 */
	
	public void switchProductDetailActivity(Class<?> cls, ProductVO productVO) {
    	// start new activity for result
    	Intent intent = new Intent(this, cls);
    	Bundle b = new Bundle();
    	b.putSerializable("ProductVO", productVO);
    	intent.putExtras(b);
		
        this.startActivityForResult(intent, REQUEST_CODE_CANCEL_FAVOR);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
	
	@Override
	protected void onActivityResult(int requestCodeRaw, int resultCode, Intent data) {
		// Masks off the fragment bits of the support library, as in the home activity.
		int requestCode = requestCodeRaw & 0xffff;
		if (requestCode == REQUEST_CODE_CANCEL_FAVOR) {
			if (resultCode == RESULT_CODE_CANCEL_FAVOR_SUCCESS) {
				// delete that result
				int pid = data.getIntExtra("ProductID", 0);
				for (ProductVO vo: favorList) {
					if (vo.getId() == pid) {
						favorList.remove(vo);
						break;
					}
				}
				// update UI
				mListViewAdapter.updateList(favorList);
				uiHandler.sendEmptyMessage(1001);
			}
		}
		// The superclass receives the unmasked request code.
		super.onActivityResult(requestCodeRaw, resultCode, data);
	}
	
}
