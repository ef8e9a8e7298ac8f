/*
 * Lists message threads. Each onResume asks SystemManagerApi for up to PAGE_COUNT items behind a
 * waiting dialog, replaces the contents of mChatList, which the adapter also holds, and asks
 * uiHandler to refresh the ListView. getProductDetail fetches one product through
 * ProductManagerApi and passes it to switchProductDetailActivity, which opens
 * ProductDetailActivity with it.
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
import android.widget.TextView;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.adapter.ChatsListViewAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.ProductManagerApi;
import cn.norlenor.android.http.api.SystemManagerApi;
import cn.norlenor.android.vo.ChatVO;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

public class ChatItemsActivity extends BaseActivity {
	private static final String TAG = "ChatItemsActivity";
	private ListView mListView = null;
	private ChatsListViewAdapter mListViewAdapter = null;
	/**
	 * Backing list shared with mListViewAdapter; it is created once in onCreate and afterwards
	 * only cleared and refilled, never replaced by another instance.
	 */
	private LinkedList<ChatVO> mChatList = null;

	// 一次性取的消息条数。
	private static final int PAGE_COUNT = 12;

	/**
	 * Built with the no-argument constructor while the activity is being constructed, so it is
	 * bound to that thread's looper; 1001 is the only message it acts on and other codes are
	 * ignored.
	 */
	final Handler uiHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				mListViewAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chatitems);
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText("留言");
		RelativeLayout back = (RelativeLayout) findViewById(R.id.backButton);
		back.setOnClickListener(new NoDoubleClickListener(){
			@Override
			public void onNoDoubleClick(View v) {
				finishActivity(null);
			}
		});

		// 建立会话列表
		mChatList = new LinkedList<ChatVO>();
		mListView = (ListView) findViewById(R.id.listView);
		mListViewAdapter = new ChatsListViewAdapter(ChatItemsActivity.this,
				mListView, 0, mChatList);
		mListView.setAdapter(mListViewAdapter);

	}

	@Override
	protected void onResume() {
		// Runs on every resume, not only the first, so coming back from a detail screen reloads
		// the list.
		getChatsList(0, 0, PAGE_COUNT);
		super.onResume();
		// 在切换Activity时，已将baseActivity设置为当前的实例
		App.baseActivity = this;
	}

	private void getChatsList(final long before, final long after, final int count) {
		showWaittingDialog(new Runnable() {
			@Override
			public void run() {
				SystemManagerApi.getInstence().getChatItemsList(before, after, count,
						new ApiCallback() {
					@Override
					public void onSuccess(LinkedList<BaseVO> mList,
							String msg) {
						// 取消等待
						closeWaitingDialog(null);

						// Clearing first makes each load replace the rows instead of appending, so
						// resuming twice does not duplicate them; every item is cast to ChatVO, so
						// the response must hold only chat items.
						mChatList.clear();
						for (BaseVO item : mList) {
							mChatList.add((ChatVO) item);
						}
						Log.e(TAG, ">>>  list size: " + mChatList.size());

						mListViewAdapter.updateList(mChatList);

						// The refresh is posted to uiHandler instead of being called here, so
						// notifyDataSetChanged runs on the handler's thread.
						uiHandler.sendEmptyMessage(1001);
					}

					@Override
					public void onError(int resultCode, String msg) {
						// 取消等待
						closeWaitingDialog(null);
						createErrorDialog(msg, null);

					}
				});

			}
		});

	}

	/**
	 * 查看对应的宝贝详情
	 *
	 * @param product_id
	 */
	public void getProductDetail(final int product_id) {
		Log.e(TAG, "显示商品详情: productid: " + product_id);
		showWaittingDialog(new Runnable() {
			@Override
			public void run() {
				// The first element of the response is taken as the product; on error the waiting
				// dialog just closes and no message is shown.
				ProductManagerApi.getInstence().getProductDetails(product_id,
						new ApiCallback() {
					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg) {
						closeWaitingDialog(null);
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


	/**
	 *
	 * 根据productVO 跳转到对应的商品详情
	 *
	 */
	public void switchProductDetailActivity(Class<?> cls, ProductVO productVO) {
		Intent intent = new Intent(ChatItemsActivity.this, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ProductVO", productVO);
		intent.putExtras(bundle); // 传参数
		startActivity(intent);
		// Called right after startActivity, which is when overridePendingTransition applies its
		// slide animations to the new screen.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
