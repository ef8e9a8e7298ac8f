/*
 * Shows the user's orders under four tabs (all, plus three status filters) and loads them page by
 * page from AccountManagerApi into one shared orderList. Tab clicks go through setTabButton, which
 * resets the paging state and empties the list. Each reply appends to orderList and posts message
 * 1001, which redraws the adapter and the red dots. The bLock, bFirstIn, lBefore and iTabSwitches
 * fields together stop overlapping loads and drop replies meant for a tab the user has already
 * left. Cancelling an order, or a successful payment reported back from the detail screen, edits
 * orderList in place and then posts 1001.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.adapter.OrderListViewAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.SystemManagerApi;
import cn.norlenor.android.util.Global;
import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.vo.ExpressInfoVO;
import cn.norlenor.android.vo.OrderStatusVO;
import cn.norlenor.android.vo.OrderVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

public class MyOrderActivity extends BaseActivity {
	private static final String	TAG						= "MyOrderActivity";
	private RelativeLayout		underLine;
	/**
	 * Holds the four tabs in order, so tabList.get(i) is the tab whose tab_id and iCurrentMenu
	 * value are i.
	 */
	private LinkedList<tabButtonHolder>	tabList;
	private tabButtonHolder		tab1;
	private tabButtonHolder		tab2;
	private tabButtonHolder		tab3;
	private tabButtonHolder		tab4;

	private ListView			mPullRefreshListView;

	/**
	 * Index 0 to 3 of the selected tab; it is also the status filter sent with each page request.
	 */
	private int					iCurrentMenu			= 0;
	private final static int	PAGE_NUMBER				= 5;				// 每页获取5条记录

	private int underLineMoveOffset; // 屏幕宽度＼４　每次横移的距离
	private int screenWidth;

	private LinkedList<OrderVO> orderList;
	/**
	 * Paging cursor in seconds: each request asks for orders before this time, and each reply
	 * lowers it to the oldest order it contains.
	 */
	private long lBefore					= 0;
	// Counts tab switches, so a page reply for a tab left meanwhile is dropped.
	private volatile int iTabSwitches		= 0;

	private OrderListViewAdapter mViewAdapter;
	
	private OrderStatusVO orderStatusVO;
	
	private final static int REQUEST_CODE_ORDERDETAIL = 1300;
	
	/**
	 * Message 1001 pushes orderList into the adapter, refreshes the red dots and releases bLock so
	 * the next page may load; 1002 shows msg.obj as a toast.
	 */
	final Handler uiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) 
		{			
			switch (msg.what) {
			case 1001:
				mViewAdapter.updateList(orderList);
				updateReddot();
				bLock = false;
				break;
			case 1002:
				showToast((String)msg.obj, Toast.LENGTH_SHORT);
				break;	
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_myorder);
		
		// 获取屏幕宽带计算间隔距离，方便动画
        screenWidth = SystemUtil.getScreenWidth(this);
		tabList = new LinkedList<tabButtonHolder>();

		// The underline moves one quarter of the screen per tab; with a 1080-pixel-wide screen
		// this is 270 pixels.
		underLineMoveOffset = screenWidth / 4;     

		lBefore = System.currentTimeMillis() / 1000;  //每次刷新的第一条记录时间戳，从最新的开始滚动
		// Must exist before the tabs are built: each tabButtonHolder constructor calls reset,
		// which reads orderStatusVO in updateReddot.
		orderStatusVO = new OrderStatusVO();
		
		// 初始化 tab 控件
		// ******************* tab bar ********************
		underLine = (RelativeLayout)findViewById(R.id.underline);
		tab1 = new tabButtonHolder(0, TAB_DRAWABLE[0], 
				(RelativeLayout)findViewById(R.id.allOrder),
				(ImageView)findViewById(R.id.allOrderIV),
				(TextView)findViewById(R.id.allOrderTV),
				(ImageView)findViewById(R.id.allorder_reddot_iv));
		tab2 = new tabButtonHolder(1, TAB_DRAWABLE[1],
				(RelativeLayout)findViewById(R.id.dfkOrder),
				(ImageView)findViewById(R.id.dfkOrderIV),
				(TextView)findViewById(R.id.dfkOrderTV),
				(ImageView)findViewById(R.id.dfkorder_reddot_iv));
		tab3 = new tabButtonHolder(2, TAB_DRAWABLE[2],
				(RelativeLayout)findViewById(R.id.dfhOrder),
				(ImageView)findViewById(R.id.dfhOrderIV),
				(TextView)findViewById(R.id.dfhOrderTV),
				(ImageView)findViewById(R.id.dfhorder_reddot_iv));
		tab4 = new tabButtonHolder(3, TAB_DRAWABLE[3],
				(RelativeLayout)findViewById(R.id.dshOrder),
				(ImageView)findViewById(R.id.dshOrderIV),
				(TextView)findViewById(R.id.dshOrderTV),
				(ImageView)findViewById(R.id.dshorder_reddot_iv));

		tab1.bgLayout.setOnClickListener(new NoDoubleClickListener(){
			@Override
			public void onNoDoubleClick(View v) {
				setTabButton(0);
			}});
		
		tab2.bgLayout.setOnClickListener(new NoDoubleClickListener(){
			@Override
			public void onNoDoubleClick(View v) {
				setTabButton(1);
			}});
		
		tab3.bgLayout.setOnClickListener(new NoDoubleClickListener(){
			@Override
			public void onNoDoubleClick(View v) {
				setTabButton(2);
			}});
		
		tab4.bgLayout.setOnClickListener(new NoDoubleClickListener(){
			@Override
			public void onNoDoubleClick(View v) {
				setTabButton(3);
			}});
		
		tabList.add(tab1);
		tabList.add(tab2);
		tabList.add(tab3);
		tabList.add(tab4);
		
		// Only changes the look of tab 0; iCurrentMenu already starts at 0.
		tab1.select();
		
		// ListView 设置.
		mPullRefreshListView = (ListView)findViewById(R.id.pull_refresh_list);
		orderList = new LinkedList<OrderVO>();
		mViewAdapter = new OrderListViewAdapter(MyOrderActivity.this, 0, orderList);
		mPullRefreshListView.setAdapter(mViewAdapter);
		// 设置拉动监听.
		mPullRefreshListView.setOnScrollListener(mViewAdapter);
		// 设置点击监听
		mPullRefreshListView.setOnItemClickListener(mViewAdapter);
		mPullRefreshListView.setSelected(true);		
		
		// ******************* 返回 *******************
		RelativeLayout back = (RelativeLayout)findViewById(R.id.backButton);
		back.setOnClickListener(new NoDoubleClickListener(){
			@Override
			public void onNoDoubleClick(View v) {
				finishActivity(null);
			}});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		App.baseActivity = this;
	}
	
	/**
	 * Row i belongs to tab i: column 0 is the icon when the tab is not selected, column 1 when it
	 * is.
	 */
	private static final int[][] TAB_DRAWABLE = {{R.drawable.o_all, R.drawable.o_all01},
																									{R.drawable.o_dfk, R.drawable.o_dfk01},
																									{R.drawable.o_dfh, R.drawable.o_dfh01},
																									{R.drawable.o_dsh, R.drawable.o_dsh01}};
	class tabButtonHolder {
		int tab_id = 0;
		int[] _drawable;
		RelativeLayout bgLayout;
		ImageView imageView;
		TextView textView;
		ImageView reddot;
		public 	tabButtonHolder(int tabId, int[] drawable, RelativeLayout layout, ImageView iv, TextView tv, ImageView red) {
			this.tab_id = tabId;
			this._drawable = drawable;
			this.bgLayout = layout;
			this.imageView = iv;
			this.textView = tv;
			this.reddot = red;
			reset();
		}

		public void reset()
		{
			imageView.setImageResource(_drawable[0]);
			textView.setTextColor(getResources().getColor(R.color.green_word));
			updateReddot();
		}

		public void select()
		{
			imageView.setImageResource(_drawable[1]);
			textView.setTextColor(Color.WHITE);
			updateReddot();
		}
		
		/**
		 * Tab 0 counts the three status counts together. The dot shows only when the count is
		 * above zero and the tab is not the current one, so selecting a tab hides its own dot.
		 */
		public void updateReddot() {
			int flag = 0;
			switch(this.tab_id)
			{
			case 0:
				flag = orderStatusVO.getNopay_rd()+orderStatusVO.getPaid_rd()+orderStatusVO.getWait_rd();
				break;
			case 1:
				flag = orderStatusVO.getNopay_rd();
				break;
			case 2:
				flag = orderStatusVO.getPaid_rd();
				break;
			case 3:
				flag = orderStatusVO.getWait_rd();
				break;
			}
			
			if (flag > 0 && iCurrentMenu!=this.tab_id) {
				reddot.setVisibility(View.VISIBLE);
			} else {
				reddot.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Slides the view horizontally from leftToRight to rightToLeft pixels; setFillAfter keeps it
	 * drawn at the end position once the animation stops.
	 */
	private void setUnderLineAnimation(final View view, long duration,
			long startOffset, 
			final float leftToRight, final float rightToLeft) {
		TranslateAnimation ani = new TranslateAnimation(leftToRight, rightToLeft,0, 0);
		ani.setInterpolator(new AccelerateInterpolator());
		ani.setDuration(duration);
		ani.setStartOffset(startOffset);
		ani.setFillAfter(true);
		ani.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				int left = view.getLeft()+(int)(rightToLeft-leftToRight);
				int top = view.getTop();
				int width = view.getWidth();
				int height = view.getHeight();
				view.clearAnimation();
				view.layout(left, top, left + width, top + height);
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
		});
		view.startAnimation(ani);
	}

	/** 切换 tab */
	private void setTabButton(int nextTab)
	{
		// From tab 0 to tab 2 with a 270-pixel offset, the underline slides from 0 to 540.
		int start = underLineMoveOffset * iCurrentMenu;  
		int end = underLineMoveOffset * nextTab;  
	
		if (iCurrentMenu == nextTab)
			return;

		// The old tab is reset while iCurrentMenu still names it; select runs after the update, so
		// the new tab's red dot is hidden.
		tabList.get(iCurrentMenu).reset();
		
		setUnderLineAnimation(underLine, 200, 0, start, end);
		
		iCurrentMenu = nextTab;
		tabList.get(iCurrentMenu).select();
		
		// Resets paging for the new tab. bFirstIn brings back the loading dialog, iTabSwitches
		// makes in-flight replies for the old tab be ignored, lBefore restarts from now, and 1001
		// redraws the emptied list.
		bLock = false;
		bFirstIn = true;
		iTabSwitches++;
		lBefore = System.currentTimeMillis() / 1000;
		orderList.clear();
		uiHandler.sendEmptyMessage(1001);
		return ;
	}
	
	/** 是否第一次进页面 */
	private boolean bFirstIn 		= true;
	private boolean bLock 			= false;
	/**
	 * Starts at most one page load at a time; bLock stays set until message 1001 clears it. Only
	 * the first load after entering or switching tabs goes through the waiting dialog.
	 */
	public void doGetOrderItems()
	{
		if(!bLock)
		{
			bLock = true;			
			if(bFirstIn)
			{
				bFirstIn = false;
				showGetLoading();
			}
			else
				getOrderItems();
		}
	}
	private void showGetLoading() {
		showWaittingDialog(new Runnable() {
			@Override
			public void run() {
				getOrderItems();
			}
		});
	}

	public void getOrderItems() {
		// Snapshot of the switch counter taken when the request is made; onSuccess compares it
		// with the current value.
		final int tabSwitches = iTabSwitches;
		AccountManagerApi.getInstence().getOrderItems(iCurrentMenu, 
				lBefore, 0L, PAGE_NUMBER, new ApiCallback() {
			@Override
			public void onSuccess(LinkedList<BaseVO> mList, String msg) {
				// The tab changed while this page was loading: it belongs to the old tab.
				if (tabSwitches != iTabSwitches) {
					return;
				}
				// On the UI thread, so it cannot cross a waiting dialog being opened there.
				runOnUiThread(new Runnable() {
					public void run() {
						closeWaitingDialog(null);
					}
				});

				LinkedList<OrderVO> newList = new LinkedList<OrderVO>();
				for(BaseVO vo : mList) {
					if(vo instanceof OrderVO) {
						newList.add((OrderVO)vo);
						
						// Moves the cursor back to the oldest order seen. With lBefore 1000 and
						// orders stamped 990 and 980, it ends at 980.
						long newBef = ((OrderVO)vo).getTimestamp();
						if(lBefore > newBef) {
							lBefore = newBef;
						}
					} else if(vo instanceof OrderStatusVO) {
						// The reply may also carry status counts; these replace the old counts and
						// show up as red dots at the next 1001.
						orderStatusVO = (OrderStatusVO)vo;
					}
				}
				
				if(newList.size() > 0) {
					orderList.addAll(newList);

					Log.e(TAG, "新订单放到列表<后>端, 当前长度: "+orderList.size()+ ", 新增长度: "+newList.size());
					
					uiHandler.sendEmptyMessage(1001);
				}
			}

			@Override
			public void onError(int resultCode, String msg) {
				closeWaitingDialog(null);
				// A failed page load shows an error dialog whose action closes this screen.
				createErrorDialog(msg, new Runnable() {
					@Override
					public void run() {
						finishActivity(null);
					}
				});
			}
		});
	}
	
	private void updateReddot() {
		tab1.updateReddot();
		tab2.updateReddot();
		tab3.updateReddot();
		tab4.updateReddot();	
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_CODE_ORDERDETAIL && resultCode == RESULT_OK) {
			Log.e(TAG, "***** 数据需要更新");
			// If the result has no OrderId, 0 is used, and paySuccess then finds no matching
			// order.
			int orderId = data.getIntExtra("OrderId", 0);
			paySuccess(orderId);
		}
	}
	/**
	 * In the all-orders tab a paid order is marked undelivered. In tab 1 it leaves the list. Other
	 * tabs are left unchanged.
	 */
	private void paySuccess(int order_id) {
		if(iCurrentMenu == 0) {
			Log.e(TAG, "******* 当前在全部订单页");
			for(OrderVO vo : orderList) {
				if(vo.getId() == order_id) {
					vo.setStatus(Global.ORDER_STATUS_UNDELIVER);
					break;
				}
			}
			uiHandler.sendEmptyMessage(1001);
		} else if(iCurrentMenu == 1) {
			Log.e(TAG, "******* 当前在待付款页");
			for(OrderVO vo : orderList) {
				if(vo.getId() == order_id) {
					// Removing inside the for-each is followed straight away by break, so the
					// iterator is never advanced after the list changes.
					orderList.remove(vo);
					break;
				}
			}
			
			uiHandler.sendEmptyMessage(1001);
		}
		
	}

	
	
	/**
	 * 取消订单
	 * @param orderId
	 * @param cb
	 */
	public void orderCancel(final int orderId, final Runnable cb) {
		showWaittingDialog(new Runnable() {
			@Override
			public void run() {
				AccountManagerApi.getInstence().orderCancel(orderId, 
						new ApiCallback() {
					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg) {
						closeWaitingDialog(null);
						// The caller's callback runs first; after it, the list is updated the same
						// way paySuccess does, using the cancel status instead.
						cb.run();
						orderCancelSuccess(orderId);
						// The toast text goes in msg.obj, and the handler's 1002 case casts it
						// back to String.
						uiHandler.obtainMessage(1002, "订单取消成功.").sendToTarget();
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
	
	private void orderCancelSuccess(int order_id) {
		if(iCurrentMenu == 0) {
			Log.e(TAG, "******* 当前在全部订单页");
			for(OrderVO vo : orderList) {
				if(vo.getId() == order_id) {
					vo.setStatus(Global.ORDER_STATUS_CANCEL);
					break;
				}
			}
			uiHandler.sendEmptyMessage(1001);
		} else if(iCurrentMenu == 1) {
			Log.e(TAG, "******* 当前在待付款页");
			for(OrderVO vo : orderList) {
				if(vo.getId() == order_id) {
					orderList.remove(vo);
					break;
				}
			}
			
			uiHandler.sendEmptyMessage(1001);
		}
	}
	
	
	
	/**
	 * 获取详情
	 * @param id
	 */
	public void getOrderDetails(final int id) {
		showWaittingDialog(new Runnable() {
			@Override
			public void run() {
				AccountManagerApi.getInstence().getOrderDetail(id,
						new ApiCallback() {
					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg) {
						closeWaitingDialog(null);
						if(mList.size() > 0) {
							// Only the first returned item is used and is cast to OrderVO; an
							// empty reply does nothing beyond closing the dialog.
							OrderVO vo = (OrderVO)mList.get(0);
							goOrderDetailPage(vo);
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
	 * 快递跟踪信息
	 * @param orderVO
	 */
	public void getExpressInfo(final OrderVO orderVO) {
		showWaittingDialog(new Runnable() {
			@Override
			public void run() {
				// The express lookup is keyed by the order number as a decimal string, and the
				// order's picture is passed along for display.
				SystemManagerApi.getInstence().getExpressInfoByOrder(Long.toString(orderVO.getOrder_no()), 
						new ApiCallback() {
					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg) {
						closeWaitingDialog(null);
						if(mList.size() > 0) {
							ExpressInfoVO vo = (ExpressInfoVO)mList.get(0);
							goExpressInfoPage(vo, orderVO.getPic());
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
	
	private void goExpressInfoPage(ExpressInfoVO vo, String pdcLogo) {
		Intent intent = new Intent(MyOrderActivity.this, ExpressInfoActivity.class);
		intent.putExtra("PdcLogo", pdcLogo);
		Bundle b = new Bundle();
		b.putSerializable("ExpressInfo", vo);
		intent.putExtras(b);
    	startActivity(intent);
       	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out); 
	}
	
	private void goOrderDetailPage(OrderVO orderVO) {
		Intent intent = new Intent(MyOrderActivity.this, OrderPayActivity.class);
    	Bundle b = new Bundle();
    	b.putSerializable("OrderVO", orderVO);
    	intent.putExtras(b);
    	// REQUEST_CODE_ORDERDETAIL ties the result of this screen back to onActivityResult, which
    	// applies a successful payment to the list.
    	startActivityForResult(intent, REQUEST_CODE_ORDERDETAIL);
       	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out); 
	}
}
