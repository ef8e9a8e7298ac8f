/*
 * Shows system messages in a ListView through an ArrayAdapter that reads from its own copy of the
 * list, binding each message into an item_syschat row through a ViewHolder. The adapter registers
 * itself as the list's click and scroll listener. When the last row comes into view, it asks the
 * activity once for more messages through doSysChatsItem, then waits until updateList supplies new
 * data and re-arms canUpdate.
 */
package cn.norlenor.android.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.SysChatItemsActivity;
import cn.norlenor.android.vo.SysChatVO;

import java.util.LinkedList;
import java.util.List;

/**
 * 系统消息列表
 */
public class SysChatsListViewAdapter extends ArrayAdapter<SysChatVO> 
	implements OnItemClickListener, OnScrollListener
{	
	private static final String TAG = "SysChatsListViewAdapter";
	
	private ListView listView;
	private LinkedList<SysChatVO> mList;
	private SysChatItemsActivity mParent;
	
	/**
	 * True while a load-more request may be sent; onScroll clears it and updateList sets it again.
	 */
	private boolean canUpdate = true;
	public SysChatsListViewAdapter(SysChatItemsActivity act, ListView listView, int textViewResourceId, LinkedList<SysChatVO> list)
	{
		super(act, R.layout.item_syschat, list);
		mParent = act;
		// Rows come from this copy, since getCount and getItem read mList, so later changes to the
		// caller's list do not show until updateList runs.
		mList = new LinkedList<SysChatVO>();
		mList.addAll( list );
		
		this.listView = listView;
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener( this );
	}
	
	public void updateList(List<SysChatVO> nList) {
		
		// Empties the list and replaces its contents; it does not notify the ListView itself.
		mList.removeAll(mList);
		mList.addAll(nList);
		canUpdate = true;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SysChatVO getItem(int position) {
		return mList.get(position);
	}

	private class ViewHolder { 
		TextView msgTitleTV;  
		TextView msgContentTV;  
		TextView msgDateTV;
		ImageView iconMsgTypeIV;
	} 
	
	@SuppressLint("InflateParams")
	@Override  
	public View getView( int position, View convertView, ViewGroup viewGroup ) { 
		
		SysChatVO vo = getItem(position); 
		Log.e(TAG, "vo: " + vo.getTitle() + ", " + vo.getContent() );
		
		// A new row, or one without a holder tag, is inflated and gets a new holder; a recycled
		// row reuses the holder stored in its tag.
		ViewHolder viewHolder = null; 

		// 如果传入的convertView没有被使用的话 
		if ( convertView == null || convertView.getTag() == null) {
			
			//在方法中加载layout 
			viewHolder = new ViewHolder(); 
			convertView = LayoutInflater.from(getContext()).inflate( R.layout.item_syschat, null );
			////获取UI组件
			viewHolder.iconMsgTypeIV = (ImageView)convertView.findViewById(R.id.iconMsgTypeIV);
			viewHolder.msgTitleTV = (TextView)convertView.findViewById(R.id.msgTitleTV);
			viewHolder.msgContentTV = (TextView)convertView.findViewById(R.id.msgContentTV);
			viewHolder.msgDateTV = (TextView)convertView.findViewById(R.id.msgDateTV);
			convertView.setTag( viewHolder );
		} else{//被使用的话 
			viewHolder = (ViewHolder) convertView.getTag(); 
		}
		
	    //设置值
		viewHolder.iconMsgTypeIV.setImageResource( R.drawable.msg_offical );
		// Every row gets the same official-message icon; only title, content and date come from
		// the message.
		viewHolder.msgTitleTV.setText( vo.getTitle() );
		viewHolder.msgContentTV.setText( vo.getContent() );
		viewHolder.msgDateTV.setText( vo.getDate() );
		
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		
		// The end is reached when the visible rows reach the total: first 10, visible 5 and total
		// 15 give 15. A list short enough to fit on screen meets this on its first scroll
		// callback.
		int lastItem = firstVisibleItem + visibleItemCount;
		if( lastItem == totalItemCount && canUpdate ) {
			// 滚动到最后一条
			Log.e(TAG, "*** ListView scroll to end item: lastItem: " + lastItem
					+ ", total: " + totalItemCount );
			mParent.doSysChatsItem();
			// Clearing the flag stops the many scroll callbacks at the end from sending repeated
			// requests.
			canUpdate = false;
		}
	}
	
}
