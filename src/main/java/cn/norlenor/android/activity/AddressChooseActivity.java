/*
 * Lists the user's shipping addresses so that one can be picked and returned to the activity that
 * opened this screen. The list is fetched again on every resume, so changes made on the
 * address-manager page show up on return. A tap reaches the shared adapter, which calls back into
 * chooseAddress. That method asks the server to make the address the default and at once finishes
 * with it as the "AddressChoose" extra. onActivityResult can also patch the adapter from an edit
 * result without reloading.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * 选择地址界面
 *
 */
public class AddressChooseActivity extends BaseActivity
{
	
	 private static final String TAG = "AddressChooseActivity";
		 
	 /**
	  * Only results that come back with this request code are handled in onActivityResult.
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
    
	 private Button optBtn;
     
     
     // 标题
     private TextView titleTV;
     
     @Override
     protected void onCreate(Bundle savedInstanceState)
     {
         super.onCreate(savedInstanceState);
         
         setContentView(R.layout.layout_address);
         
         titleTV = (TextView)findViewById(R.id.titleTV);
         titleTV.setText("地址选择");
         optBtn = (Button)findViewById(R.id.addAddr);
         optBtn.setText("管理收货地址");
         optBtn.setOnClickListener(new NoDoubleClickListener() {
             
             @Override
             public void onNoDoubleClick(View v)
             {
            	 goAddressManagerPage();
             }
         });
         
         // 初始化数据集
         addrList = new LinkedList<AddressVO>();
         
         // 初始化适配器
         mListView = (ListView) findViewById(R.id.addrListView);
         // The adapter shares addrList and is given true here, while the manager page passes false
         // to the same adapter class.
         mListViewAdapter = new AddressListViewAdapter(this, 0, addrList, true);
         
         mListView.setAdapter(mListViewAdapter);
         mListViewAdapter.setAddressChooseCallback(mAddressChooseCallback);
         // The adapter itself receives item clicks, and mAddressChooseCallback, set just above, is
         // what it is given for reporting a choice.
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
         
     }
     
     /**
      * The list is reloaded on each resume, before super.onResume runs. This covers the first
      * display and every return from another screen.
      */
     @Override
     protected void onResume()
     {
         // 我们也需要获取地址列表 重新更新
         getAddrList();
         super.onResume();
         
         // App.showLoginWindow acts on this activity while it is in front.
         App.baseActivity = this;
     }
     
     /**
      * 跳转到地址设置界面 同样设置
      */
     private void goAddressManagerPage()
     {
     	switchActivity(AddressManagerActivity.class, true);
     }
     
     /**
      * 选择地址
      * @param vo
      */
     public void chooseAddress(AddressVO vo)
     {
         Log.e(TAG, ">> 当前选择地址: " + vo.debug());
         
         // 设置默认
         AccountManagerApi.getInstence().setDefaultAddress(vo.getId(), new ApiCallback()
         {
             
             // Both callbacks are empty, so the screen finishes without waiting for this request,
             // and a failure is not shown.
             @Override
             public void onSuccess(LinkedList<BaseVO> mList, String msg)
             {
             }
             
             @Override
             public void onError(int resultCode, String msg)
             {
             }
         });
         
         // 定位消息选择
         Intent intent = new Intent();
         Bundle bundle = new Bundle();
         bundle.putSerializable("AddressChoose", vo);
         intent.putExtras(bundle);
         // The caller receives RESULT_OK with the chosen AddressVO under "AddressChoose".
         setResult(RESULT_OK, intent);
         finishActivity(null);
     }
     
     // 收货地址状态改变 通知列表更新
     public static final int NOTIFY_DATA_ADD = 1;
     
     /**
      * These status codes are matched against the "addrStauts" extra of an edit result.
      */
     public static final int NOTIFY_DATA_DELETE = 2;
     
     public static final int NOTIFY_DATA_MODIFY = 3;
     
         
     /**
      * 地址点击回调
      */
     final AddressChooseCallback mAddressChooseCallback = new AddressChooseCallback()
     {
         
         @Override
         public void onChoose(AddressVO vo)
         {
             // 选择该地址并返回
        	 chooseAddress(vo);
         }
     };
     
     
     /**
      * 获取地址列表
      */
     private void getAddrList()
     {
    	 try
    	 {
    		 // The fetch starts inside the waiting dialog's runnable, and each callback closes the
    		 // dialog before touching the list.
    		 showWaittingDialog(new Runnable() {
				
				@Override
				public void run() {
					AccountManagerApi.getInstence().getAddressList(new ApiCallback() {
						@Override
						public void onSuccess(LinkedList<BaseVO> mList, String msg) {
							closeWaitingDialog(null);
							// 进行转化
							LinkedList<AddressVO> newList = new LinkedList<AddressVO>();
							
							// 更新
							for (BaseVO vo : mList)
							{
								 Log.e(TAG, "> " + vo.debug());
								 newList.add((AddressVO)vo);
							}
							
							// 通知更新
							Log.e(TAG, "地址长度: " + newList.size());
							
							// updateList replaces the adapter's data. The redraw is posted as
							// message 1001 so that uiHandler calls notifyDataSetChanged.
							mListViewAdapter.updateList(newList);
							
							uiHandler.sendEmptyMessage(1001);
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
    	 catch(Exception e)
    	 {
    		 Log.e(TAG, "getAddrList error: " + e.getLocalizedMessage());
    	 }
     }
     
     /**
      * Overriding dispatchMessage handles every message sent here directly; only what 1001 does
      * any work.
      */
     final Handler uiHandler = new Handler()
     {
    	 @Override
    	public void dispatchMessage(Message msg) {
    		switch(msg.what)
    		{
    		case 1001:
    			mListViewAdapter.notifyDataSetChanged();
    			break;
    		}
    	}
     };
    
     @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	 super.onActivityResult(requestCode, resultCode, data);
    	 
    	 if (requestCode == EDIT_ADDR_REQUEST_CODE)
    	 {
    		 Log.e(TAG, ">>> resultCode: " + resultCode);

    		 if (resultCode == RESULT_OK)
    		 {
    			 // A result with no status reads as 0, which matches none of the codes and changes
    			 // nothing.
    			 int addrStauts = data.getIntExtra("addrStauts", 0);
    			 
    			 // Each branch below calls debug() on nVo, so a result with a known status must
    			 // carry "updateAddressVO".
    			 AddressVO nVo = (AddressVO) data.getSerializableExtra("updateAddressVO");
    			 
    			 if (addrStauts == NOTIFY_DATA_ADD)
    			 {
    				 Log.e(TAG, "当前是新增数据: " + nVo.debug());
    				 mListViewAdapter.addData(nVo);
    			 }
    			 else if (addrStauts == NOTIFY_DATA_MODIFY)
    			 {
    				 Log.e(TAG, "当前是修改数据: " +  nVo.debug());
    				 mListViewAdapter.replaceData(nVo);
    			 }
    			 else if (addrStauts == NOTIFY_DATA_DELETE)
    			 {
    				 Log.e(TAG, "当前是删除数据: " +  nVo.debug());
    				 mListViewAdapter.deleteData(nVo);
    			 }
    		 }
    	 }
    };
}
