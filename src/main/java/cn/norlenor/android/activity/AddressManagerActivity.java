/*
 * Lists the user's shipping addresses for editing. The add button opens EditAddressActivity with
 * no address, and a tap opens it with the tapped one. The editor opens at once when
 * App.addrAreaList is non-null; otherwise it opens only after doAddressArea succeeds behind a
 * waiting dialog. The list is fetched once in onCreate. Later changes arrive through
 * onActivityResult, which adds, replaces or deletes the single returned address in the adapter
 * instead of reloading.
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

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.AddressChooseCallback;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.adapter.AddressListViewAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.vo.AddressVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

/**
 * 收货地址管理界面
 */
public class AddressManagerActivity extends BaseActivity
{
     private static final String TAG = "AddressManagerActivity";
         
     /**
      * Same value as AddressChooseActivity's constant. The editor is started with it, and only
      * results carrying it are handled below.
      */
     public static final int EDIT_ADDR_REQUEST_CODE = 1919; 
     /**
      * 具体的数据
      */
     // 数据集
     private LinkedList<AddressVO> addrList;
     
     // 适配器
     private AddressListViewAdapter mListViewAdapter;
     
     private ListView mListView;
     
     @Override
     protected void onResume()
     {
         super.onResume();
         
         // App.showLoginWindow acts on this activity while it is in front.
         App.baseActivity = this;
     }
     
     @Override
     protected void onCreate(Bundle savedInstanceState)
     {
         super.onCreate(savedInstanceState);
         
         setContentView(R.layout.layout_address);
         
         // The add button passes null, so the editor receives a null "addressVo" extra; a tap
         // passes the tapped address instead.
         findViewById(R.id.addAddr).setOnClickListener(new NoDoubleClickListener()
         {
             @Override 
             public void onNoDoubleClick(View v)
             {
            	 editAddress(null);
             }
         });
         
         // 初始化数据集
         addrList = new LinkedList<AddressVO>();
         
         
         // 初始化适配器
         mListView = (ListView) findViewById(R.id.addrListView);
         // false here versus true on the choose page is the only difference in how the adapter is
         // built.
         mListViewAdapter = new AddressListViewAdapter(this, 0, addrList, false);
         
         mListView.setAdapter(mListViewAdapter);
         mListViewAdapter.setAddressChooseCallback(mAddressChooseCallback);
         mListView.setOnItemClickListener(mListViewAdapter);
         mListView.setSelected(true);
         
         RelativeLayout back = (RelativeLayout) findViewById(R.id.backButton);
         back.setOnClickListener(new NoDoubleClickListener() {
             @Override
             public void onNoDoubleClick(View v)
             {
            	 finishActivity(null);
             }
         });
         
         // 获取地址列表
         getAddrList();
     }
     
     
     // 收货地址状态改变 通知列表更新
     public static final int NOTIFY_DATA_ADD = 1;
     
     public static final int NOTIFY_DATA_DELETE = 2;
     
     public static final int NOTIFY_DATA_MODIFY = 3;
     
     /**
      * 地址点击回调
      */
     final AddressChooseCallback mAddressChooseCallback = new AddressChooseCallback()
     {
         
         // On this screen, tapping an address opens it for editing rather than returning it.
         @Override
         public void onChoose(AddressVO vo)
         {
             // 跳转到地址编辑界面 同时 将数据回调
        	 editAddress(vo);
         }
     };
     
     /**
      * 跳转到地址编辑界面
      */
     private void goEditAddressActivity(AddressVO vo)
     {
    	 Intent intent = new Intent(this, EditAddressActivity.class);
    	 
	     Bundle bundle = new Bundle();
	     
	     // vo is null here when the add button was used.
	     bundle.putSerializable("addressVo", vo);
	     
	     intent.putExtras(bundle);
	     
	     // The editor's answer comes back through onActivityResult under EDIT_ADDR_REQUEST_CODE.
	     startActivityForResult(intent, EDIT_ADDR_REQUEST_CODE);
	     overridePendingTransition(R.anim.slide_right_in,
               R.anim.slide_left_out);
     }
     
     /**
      * 编辑更新
    * @param vo
    */
   private void editAddress(final AddressVO vo)
   {
	// When App.addrAreaList is already set, the editor opens at once without a network call.
	if (null != App.addrAreaList)
	{
		goEditAddressActivity(vo);
	}
	else
	{
		showWaittingDialog(new Runnable() {
			
			@Override
			public void run() {
				 // 开始解析地址
				 AccountManagerApi.getInstence().doAddressArea(new ApiCallback() {
					
					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg)
					{
						// The editor opens only after the area request succeeds, using the vo
						// captured by this callback.
						closeWaitingDialog(null);
						Log.e(TAG, "*********** 地址库解析成功 **************");
						goEditAddressActivity(vo);
					}
					
					@Override
					public void onError(int resultCode, String msg) {
						// On failure the editor does not open, and the error message is shown
						// instead.
						closeWaitingDialog(null);
						createErrorDialog(msg, null);
					}
				});
			}
		});
	}
    }
       
     /**
      * 获取地址列表
      */
     private void getAddrList()
     {
         try
         {
             // The request runs inside the waiting dialog's runnable, and both callbacks close the
             // dialog first.
             showWaittingDialog(new Runnable()
             {
                 
                 @Override
                 public void run()
                 {
                     AccountManagerApi.getInstence().getAddressList(new ApiCallback()
                     {
                    	 @Override
                    	 public void onSuccess(LinkedList<BaseVO> mList, String msg)
                    	 {
                    		 closeWaitingDialog(null);
                             // 进行转化
                             LinkedList<AddressVO> newList = new LinkedList<AddressVO>();
                             
                             // 更新
                             for (BaseVO vo : mList)
                             {
                                 Log.e(TAG, "> " + vo.debug());
                                 // Every element is cast to AddressVO, so any other type in the
                                 // list throws ClassCastException.
                                 newList.add((AddressVO)vo);
                             }
                             
                             // 通知更新
                             Log.e(TAG, "地址长度: " + newList.size());
                             
                             mListViewAdapter.updateList(newList);
                             
                             // The redraw goes through uiHandler as message 1001, which calls
                             // notifyDataSetChanged.
                             uiHandler.sendEmptyMessage(1001);
                    	 }
                        
                         @Override
                         public void onError(int resultCode, String msg)
                         {
                        	 closeWaitingDialog(null);
                        	 createErrorDialog(msg, null);
                         }
                     });
                 }
             });
         }
         catch (Exception e)
         {
             Log.e(TAG, "getAddrList error: " + e.getLocalizedMessage());
         }
     }
     
     final Handler uiHandler = new Handler()
     {
         // dispatchMessage is overridden directly, so messages are handled here without passing
         // through handleMessage; only 1001 does work.
         @Override
         public void dispatchMessage(Message msg)
         {
             switch (msg.what)
             {
                 case 1001:
                     mListViewAdapter.notifyDataSetChanged();
                     break;
             }
         }
     };
     
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data)
     {
         super.onActivityResult(requestCode, resultCode, data);
         if (requestCode == EDIT_ADDR_REQUEST_CODE)
         {
             Log.e(TAG, ">>> resultCode: " + resultCode);
             
             if (resultCode == RESULT_OK)
             {
                 // A missing status defaults to 0 and leaves the list unchanged.
                 int addrStauts = data.getIntExtra("addrStauts", 0);
                 
                 AddressVO nVo = (AddressVO)data.getSerializableExtra("updateAddressVO");
                 
                 // Add, modify and delete each pass the returned address to the adapter, which
                 // applies that one change instead of fetching the list again. nVo must be present
                 // for any of these statuses.
                 if (addrStauts == NOTIFY_DATA_ADD)
                 {
                     Log.e(TAG, "当前是新增数据: " + nVo.debug());
                     mListViewAdapter.addData(nVo);
                 }
                 else if (addrStauts == NOTIFY_DATA_MODIFY)
                 {
                     Log.e(TAG, "当前是修改数据: " + nVo.debug());
                     mListViewAdapter.replaceData(nVo);
                 }
                 else if (addrStauts == NOTIFY_DATA_DELETE)
                 {
                     Log.e(TAG, "当前是删除数据: " + nVo.debug());
                     mListViewAdapter.deleteData(nVo);
                 }
             }
         }
     }
}
