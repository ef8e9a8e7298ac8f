/*
 * Feeds one level of an address picker wheel from a list of AddrAreaVO and, when scrolling stops,
 * passes the chosen area back to EditAddressActivity. The constructor registers the adapter as the
 * wheel's view adapter and as its change and scroll listener. onChanged records the current index,
 * and onScrollingFinished uses it: level 0 calls updateCity, level 1 calls updateArea, and level 2
 * stores the name and code on the activity.
 */
package cn.norlenor.android.adapter.area;

import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.EditAddressActivity;
import cn.norlenor.android.vo.AddrAreaVO;

import java.util.LinkedList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class AddrAreaWheelAdapter extends AbstractWheelTextAdapter implements OnWheelChangedListener, OnWheelScrollListener {
	private static final String TAG = "AddrAreaWheelAdapter";
	private EditAddressActivity activity;
	private LinkedList<AddrAreaVO> areaList;
	private int currentId = 0;
	private int level;
	private boolean bScroll = false;
	private WheelView wheelView;
	private int screenW;
	private float scaledDensity;
	ViewGroup mViewGroup;

	public AddrAreaWheelAdapter(EditAddressActivity act, WheelView wheelView, LinkedList<AddrAreaVO> areaList, int level, int w) {
		super(act, R.layout.wheel_item, 0);
		activity = act;
		this.wheelView = wheelView;
		// The constructor copies the given list, while updateAreaList keeps the list it is given.
		this.areaList = new LinkedList<AddrAreaVO>();
		this.areaList.addAll(areaList);
		this.level = level;
		this.screenW = w;
		scaledDensity = App.scaledDensity;

		this.wheelView.setViewAdapter(this);
		wheelView.addChangingListener(this);
		wheelView.addScrollingListener(this);
		Log
				.e(TAG, "<AddrAreaWheelAdapter> level: " + level + ", area size: "
						+ areaList.size());
	}

	public void updateAreaList(LinkedList<AddrAreaVO> newList) {
		// mViewGroup is set only by getItem, so the wheel must have built at least one item before
		// this is called. The index resets to 0 to match the new list.
		mViewGroup.removeAllViews();
		areaList = newList;
		this.notifyDataChangedEvent();
		currentId = 0;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Remembers the wheel's container so updateAreaList can clear its views.
		this.mViewGroup = parent;
		if(cachedView == null) {
			viewHolder = new ViewHolder();
			cachedView = LayoutInflater.from(activity).inflate(R.layout.wheel_item, null);
			
			viewHolder.textView = (TextView)cachedView.findViewById(R.id.wheelContent);
			cachedView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)cachedView.getTag();
			viewHolder.setText("");
		}
		AddrAreaVO vo = areaList.get(index);
		viewHolder.setText(vo.getName());
		
		return cachedView;
	}
	
	@Override
	public int getItemsCount() {
		return areaList.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		AddrAreaVO vo = areaList.get(index);

		return vo.getName();
	}


	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		currentId = newValue;
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		bScroll = false;
		updateNextLevel();
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		bScroll = true;
	}

	protected void updateNextLevel() {
		// currentId must be a valid index into the current list; it is reset whenever the list is
		// swapped.
		AddrAreaVO vo = areaList.get(currentId);
		Log.e(TAG, "当前为: " + vo.getName());
		if (level == 0) {
			activity.updateCity(vo);
		} else if (level == 1) {
			activity.updateArea(vo);
		} else if (level == 2) {
			activity.areaStr = vo.getName();
			activity.areaCode = vo.getCode();
			Log.e(TAG, "设置areaCode: " + vo.getCode());
		}
	}
	
	class ViewHolder {
		private TextView textView;
		
		public void setText(String txt) {
			textView.setText(txt);
			int fontsize = getFontSize(txt.length());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
		}
		
		private int getFontSize(int txtLength) {
			// Shrinks the font from 16sp until the estimated width, font size × scaledDensity ×
			// character count, fits a third of the screen less 20 pixels. E.g. screenW 1080,
			// density 3 and 8 characters give w = 340, then widths 384, 360 and 336, so the result
			// is 14sp. Empty text keeps 16sp.
			int w = screenW / 3 - 20;
			int fontsize = 16;
			int s = (int)(fontsize * scaledDensity) * txtLength;
			while(s > w) {
				fontsize--;
				s = (int)(fontsize * scaledDensity) * txtLength;
			}
			return fontsize;
		}
	}
}
