/*
 * Runs a four-tab home screen (home, publish, message, my) that swaps fragments into the activity
 * and restyles the tab bar. Tabs other than home require `App.isLogin`; otherwise the requested
 * index goes into `nextPage` and LoginActivity is opened, and a successful login result makes
 * `mHandler` (message 1001) open that tab and fetch the red-dot counts. Polling is a chain:
 * `GlobalDataCheck` calls `getGlobalDataCheck`, whose callback posts 2001, which redraws the dots
 * and reposts `GlobalDataCheck` ten seconds later. `currentPage` is shared by tab switching and
 * dot visibility, so the dot of the shown tab stays hidden. A popup "+" menu is also built lazily
 * and toggled at the top right.
 */
package cn.norlenor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.adapter.PopupMenuAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.fragment.HomePageFragment;
import cn.norlenor.android.fragment.MessageFragment;
import cn.norlenor.android.fragment.MyFragment;
import cn.norlenor.android.fragment.PublishFragment;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.SystemManagerApi;
import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.vo.GlobalCheckVO;
import cn.norlenor.android.vo.MenuPopupItem;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainHomeActivity extends BaseActivity {
	private static final String TAG = "MainHomeActivity";
	
	/**
	 * Screen width in pixels, stored statically and overwritten on every onCreate.
	 */
	public  static int width ;
	
    private ImageButton mHomeImg, mPublishImg, mMsgImg, mMyImg;
    private RelativeLayout mHomeLayout, mPublishLayout, mMsgLayout, mMyLayout;
    private TextView mHomeTV, mPublishTV, mMsgTV, mMyTV;
    private ImageView publish_reddot, msg_reddot, my_reddot;
    
    /**
     * mColor01 (green 7,154,62) is the selected tab background and the unselected tab text;
     * mColor02 (dark grey) is the unselected background; mColor03 (white) is the selected text.
     */
    private int mColor01, mColor02, mColor03;
    
    /**
     * Created on the first showAddPopUpWindow call and reused after that.
     */
    private PopupWindow mPopupWindowAdd; // 添加窗口
    
  //+号菜单 标题
    private static String[] menu_popup_plus_title = { "发起群聊", "添加朋友", "视频聊天",
            "扫一扫", "拍照"

    };
 // +号菜单图片
    private static int[] homeMenuPlusRes = { R.drawable.ic_launcher,
            R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher,
            R.drawable.ic_launcher};
    
    /**
     * Lets the first onResume load the home fragment directly. currentPage already starts at 0, so
     * goNextPage(0) would return early and show nothing.
     */
    private boolean bFirst = true;
    /**
     * currentPage is the index (0-3) of the shown tab. nextPage keeps the tab requested before
     * login, for handler message 1001 to open.
     */
    private int currentPage = 0, nextPage = 0;
    private Fragment currentFragment = null;

    @Override
    protected void onStart() {
    	super.onStart();
    }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mainhome);
		width = SystemUtil.getScreenWidth(this);
		Log.e("", ">>> MainHomeActivity");
		
        mHomeImg = (ImageButton) findViewById(R.id.id_tab_home_img);
        mPublishImg = (ImageButton) findViewById(R.id.id_tab_publish_img);
        mMsgImg = (ImageButton) findViewById(R.id.id_tab_msg_img);
        mMyImg = (ImageButton) findViewById(R.id.id_tab_my_img);
        
        mHomeLayout = (RelativeLayout) findViewById(R.id.id_tab_one);
        mPublishLayout = (RelativeLayout) findViewById(R.id.id_tab_two);
        mMsgLayout = (RelativeLayout) findViewById(R.id.id_tab_three);
        mMyLayout = (RelativeLayout) findViewById(R.id.id_tab_four);
        
        mHomeTV = (TextView) findViewById(R.id.id_home_textview);
        mPublishTV = (TextView) findViewById(R.id.id_publish_textview);
        mMsgTV = (TextView) findViewById(R.id.id_msg_textview);
        mMyTV = (TextView) findViewById(R.id.id_my_textview);
        
        publish_reddot = (ImageView) findViewById(R.id.publish_reddot_iv);
        msg_reddot = (ImageView) findViewById(R.id.msg_reddot_iv);
        my_reddot = (ImageView) findViewById(R.id.my_reddot_iv);
        
        publish_reddot.setVisibility(View.INVISIBLE);
        msg_reddot.setVisibility(View.INVISIBLE);
        my_reddot.setVisibility(View.INVISIBLE);
        
        // Every tab listener ignores clicks on the tab already shown. The home tab needs no login.
        mHomeLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
                if (currentPage != 0) {
                	goNextPage(0);
                }
			}
		});
        
        mPublishLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
                if (currentPage != 1) {
                	// When logged out, the target tab is only remembered. The switch happens after
                	// LoginActivity returns a success result.
                	if (!App.isLogin) {
                		nextPage = 1;
        				pushActivity(LoginActivity.class, REQUEST_CODE_LOGIN);
        			} else {
        				goNextPage(1);
        			}
                }
			}
		});
        
        mMsgLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
                if (currentPage != 2) {
                	if (!App.isLogin) {
                		nextPage = 2;
        				pushActivity(LoginActivity.class, REQUEST_CODE_LOGIN);
        			} else {
        				goNextPage(2);
        			}
                }
			}
		});
        
        mMyLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
                if (currentPage != 3) {
                	if (!App.isLogin) {
                		nextPage = 3;
        				pushActivity(LoginActivity.class, REQUEST_CODE_LOGIN);
        			} else {
        				goNextPage(3);
        			}
                }
			}
		});
        
        mColor01 = Color.rgb(7, 154, 62);
        mColor02 = Color.rgb(43, 43, 42);
        mColor03 = Color.rgb(0xff, 0xff, 0xff);
        
		// First poll runs one second after creation. If the user is not logged in then, the
		// runnable does nothing and nothing reschedules it, until message 1001 after a login
		// restarts the chain.
		mHandler.postDelayed(GlobalDataCheck, 1000);
	}
	
	/**
	 * Returns early for the current page. Each case replaces the fragment under its tag, sets
	 * currentPage, resets all tabs and then highlights the chosen one. An unknown index changes
	 * nothing but still refreshes the dots. The final updateRedDot hides the dot of the newly
	 * current tab.
	 */
	private void goNextPage(int nextPageIndex) {
    	if (currentPage == nextPageIndex) return;
    	
		switch (nextPageIndex) {
		case 0:
			currentFragment = HomePageFragment.getInstance();
			replaceFragment(currentFragment, "one", false);
			currentPage = 0;
			resetTabImg();
			
	        mHomeImg.setImageResource(R.drawable.home01);
	        mHomeLayout.setBackgroundColor(mColor01);
	        mHomeTV.setTextColor(mColor03);
			break;
			
		case 1:
			currentFragment = PublishFragment.getInstance();
			replaceFragment(currentFragment, "two", false);
			currentPage = 1;
			resetTabImg();
			
	        mPublishImg.setImageResource(R.drawable.publish01);
	        mPublishLayout.setBackgroundColor(mColor01);
	        mPublishTV.setTextColor(mColor03);
			break;
			
		case 2:
			currentFragment = MessageFragment.getInstance(this);
			replaceFragment(currentFragment, "three", false);
			currentPage = 2;
			resetTabImg();
			
	        mMsgImg.setImageResource(R.drawable.msg01);
	        mMsgLayout.setBackgroundColor(mColor01);
	        mMsgTV.setTextColor(mColor03);
			break;
			
		case 3:
			currentFragment = MyFragment.getInstance(this);
			replaceFragment(currentFragment, "four", false);
			currentPage = nextPageIndex;
			resetTabImg();
			
	        mMyImg.setImageResource(R.drawable.my01);
	        mMyLayout.setBackgroundColor(mColor01);
	        mMyTV.setTextColor(mColor03);
			break;
		
		default:
			break;
		}
		updateRedDot();
	}
	
	/**
	 * Puts all four tabs in the unselected style; goNextPage then highlights one.
	 */
	private void resetTabImg() {
        mHomeImg.setImageResource(R.drawable.home02);
        mPublishImg.setImageResource(R.drawable.publish02);
        mMsgImg.setImageResource(R.drawable.msg02);
        mMyImg.setImageResource(R.drawable.my02);
        
        mHomeLayout.setBackgroundColor(mColor02);
        mPublishLayout.setBackgroundColor(mColor02);
        mMsgLayout.setBackgroundColor(mColor02);
        mMyLayout.setBackgroundColor(mColor02);
        
        mHomeTV.setTextColor(mColor01);
        mPublishTV.setTextColor(mColor01);
        mMsgTV.setTextColor(mColor01);
        mMyTV.setTextColor(mColor01);
	}
 
	/**
	 * Builds one MenuPopupItem per title, with null as the first constructor argument, so the
	 * number of entries follows titles.length.
	 */
	private List<MenuPopupItem> initMenus(int[] resIds, String[] titles) {
		
        // 设置标题、ICON等信息
        List<MenuPopupItem> menus = new ArrayList<MenuPopupItem>();
        MenuPopupItem item;
        int len = titles.length;
        for (int i = 0; i < len; i++) {
            item = new MenuPopupItem(null, titles[i]);
            menus.add(item);
        }
        return menus;
    }
	
    private void initPopupWindow(PopupWindow popWindow) {

        View v = popWindow.getContentView();

		int[] measureSize = SystemUtil.getViewSize(v);
		// Popup width is the first measured size value plus 35 pixels; for example, 200 becomes
		// 215.
		int pw = measureSize[0] + 35;
       
		popWindow.setWidth(pw);
		// 设置菜单获得焦点
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.update();
        // 设置菜单背景
		popWindow.setBackgroundDrawable(new BitmapDrawable(null, (Bitmap) null));
		popWindow.setAnimationStyle(R.style.MenuPopupAnimStyle);
    }
	
    /**
     * Builds the window, adapter and click handler only once; every call then toggles the window
     * at atView.
     */
    private void showAddPopUpWindow(View atView) {
        if (mPopupWindowAdd == null) {

            Context cx = getApplicationContext();
            View rootview = LayoutInflater.from(cx).inflate(R.layout.menu_home,
                    null);

            ListView listView = (ListView) rootview
                    .findViewById(R.id.lv_menu_popup);

            PopupMenuAdapter menuAddAdapter = new PopupMenuAdapter(this,
            		initMenus(homeMenuPlusRes, menu_popup_plus_title));
            listView.setAdapter(menuAddAdapter);

            mPopupWindowAdd = new PopupWindow(rootview,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            initPopupWindow(mPopupWindowAdd);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Log.e("", ">>>> 点击菜单: position:" + position + ", id: " + id);
                    // The window is showing when an item is clicked, so this toggle dismisses it.
                    togglePopupWindow(mPopupWindowAdd, parent);
                }
            });
        }
        togglePopupWindow(mPopupWindowAdd, atView);
    }

	@Override
	protected void onResume() {
		Log.e(TAG, "****** onResume, isFirst: " + bFirst);
		super.onResume();
		// Re-registers this activity in App on every resume.
		App.baseActivity = this;
		
		// Later resumes send a logged-out user back to home; goNextPage(0) is a no-op when home is
		// already shown.
		if (bFirst) {
			bFirst = false;
			currentFragment = HomePageFragment.getInstance();
			replaceFragment(currentFragment, "one", false);
		} else {
			Log.e(TAG, "app.islogin: " + App.isLogin);
			if (!App.isLogin) {
				goNextPage(0);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending poll so GlobalDataCheck does not run after destruction.
		mHandler.removeCallbacks(GlobalDataCheck);
	}
	
    /**
     * A showing window is dismissed. Otherwise it is shown at the top right, 5 px from the right
     * and 44 dp plus the status bar height from the top (at density 2 that is 88 px plus the bar).
     * A null anchor leaves a hidden window hidden.
     */
    private void togglePopupWindow(PopupWindow popupWindow, View atView) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (atView != null) {

                View topComLayout = findViewById(R.id.ly_titlebar);

                int off_x = 5;// 偏移量
                int off_y = SystemUtil.dip2px(this, 44) +
						SystemUtil.getStatusBarHeight(this);

                popupWindow.showAtLocation(atView, Gravity.TOP | Gravity.RIGHT,
                        off_x, off_y);
            }
        }
    }
    
	public void goHomeFragment() {
		currentPage = -1;	// 保证可以切换到home fragment
		nextPage = 0;
		goNextPage(nextPage);
		
		// When logged out, the counts are zeroed and the dots hidden, and the pending poll is
		// cancelled so polling stops.
		if (!App.isLogin) {
			App.globalCheckVO.setiMessage(0);
			App.globalCheckVO.setiOrder(0);
			App.globalCheckVO.setiPublish(0);
			updateRedDot();
			
			mHandler.removeCallbacks(GlobalDataCheck);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCodeRaw, int resultCode, Intent data) {
		// The support library packs a fragment index into the upper 16 bits of request codes
		// started from fragments. Masking recovers the plain code, e.g. 0x10000 | code gives code.
		int requestCode = requestCodeRaw & 0xffff;
		Log.e(TAG, "MainHomeActivity: " +
			requestCode + ", resultCode: " + resultCode);
		
		// Success switches tabs through handler message 1001. Failure only logs; the next onResume
		// then returns a logged-out user to home.
		if (requestCode == REQUEST_CODE_LOGIN) {
			if (resultCode == RESULT_CODE_LOGIN_FAIL) {
				Log.e(TAG, "登录失败了....");
			} else if (resultCode == RESULT_CODE_LOGIN_SUCCESS) {
				Log.e(TAG, "登录成功了....");
				mHandler.sendEmptyMessage(1001);
			}
		} else if (resultCode == 991010) {
			Log.e(TAG, "***** finish here");
		} else {
			// Any other result goes to the shown fragment, with the masked request code.
			if (currentFragment != null) {
				Log.e(TAG, "onActivityResult -> currentframnt");
				currentFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
    /**
     * 1001 follows a login success: it opens the remembered tab and starts a count fetch. 2001
     * follows each fetch: it redraws the dots and schedules the next GlobalDataCheck in ten
     * seconds.
     */
    final Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 1001: {	// 登录成功
    			goNextPage(nextPage);
    			
    			Log.e(TAG, "**** 登录成功，马上获取小红点数据");
    			getGlobalDataCheck();
    			break;
    		}
    		
    		case 2001: {	// 小红点数据已更新 (或请求失败, 沿用旧数据)
    			updateRedDot();
    			
    			// A reply that comes after onDestroy polls no more.
    			if (!isDestroyed()) {
    				mHandler.postDelayed(GlobalDataCheck, 10000);
    			}
    			break;
    		}
    		}
    		super.handleMessage(msg);
    	}
    	
    };
	
    /**
     * Fetches counts and calls App.updateObserver only while logged in. When logged out it posts
     * nothing, so the polling chain ends here.
     */
    private Runnable GlobalDataCheck = new Runnable() {

		@Override
		public void run() {
			if (App.isLogin) {
				getGlobalDataCheck();
				App.updateObserver();
			}
		}
    	
    };
    
    /**
     * 显示小红点
     */
    
	private void updateRedDot() {
		// A dot shows only when its count is positive and its tab is not current: message count
		// for tab 2, publish for tab 1, order for tab 3. With no counts object the dots are left
		// as they are.
		if (App.globalCheckVO != null) {
			if (App.globalCheckVO.getiMessage() > 0 &&
					currentPage != 2) {
				msg_reddot.setVisibility(View.VISIBLE);
			} else {
				msg_reddot.setVisibility(View.INVISIBLE);
			}
			
			if (App.globalCheckVO.getiPublish() > 0 &&
					currentPage != 1) {
				publish_reddot.setVisibility(View.VISIBLE);
			} else {
				publish_reddot.setVisibility(View.INVISIBLE);
			}
			
			if (App.globalCheckVO.getiOrder() > 0 &&
					currentPage != 3) {
				my_reddot.setVisibility(View.VISIBLE);
			} else {
				my_reddot.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 获取小红点数据
	 */

	private void getGlobalDataCheck() {
		// Asynchronous fetch. Each outcome that posts 2001 keeps the polling chain going.
		SystemManagerApi.getInstence().getSysDatacheck(new ApiCallback() {

			@Override
			public void onSuccess(LinkedList<BaseVO> mList, String msg) {
				// An empty success list posts nothing, which ends polling until the next login.
				// Otherwise the first element is copied into App.globalCheckVO, created if absent.
				if (mList.size() > 0) {
	    			GlobalCheckVO vo = (GlobalCheckVO) mList.get(0);
	    			if (App.globalCheckVO == null) {
	    				App.globalCheckVO = new GlobalCheckVO();
	    			}
	    			App.globalCheckVO.clone(vo);
	    			
	    			mHandler.sendEmptyMessage(2001);
	    		}
			}

			@Override
			public void onError(int resultCode, String msg) {
				// A failed poll keeps the old counts and polls again.
				mHandler.sendEmptyMessage(2001);
			}
		});
	}
    
}
