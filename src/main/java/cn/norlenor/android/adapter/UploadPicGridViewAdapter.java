/*
 * Drives a grid of up to four picture tiles for one product, where real entries are http URLs or
 * local file paths and the "_DEFAULT_" entry is an add tile kept at the end while there is room.
 * Tapping the add tile asks the ChoosePictureListener for a path and inserts it. Tapping a picture
 * tile selects it, and tapping it again deletes it, through ProductManagerApi for http entries or
 * locally otherwise. All ViewHolder instances share selViewHolder, so only one tile shows its mask
 * at a time. After a delete, the grid is refreshed through mHandler on the main looper.
 */
package cn.norlenor.android.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.ChoosePictureListener;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.activity.inf.PicSelectedCallback;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.ProductManagerApi;
import cn.norlenor.android.vo.base.BaseVO;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.LinkedList;

public class UploadPicGridViewAdapter extends ArrayAdapter<String> {
	private static final String TAG = "UploadPicGVAdapter";
	/**
	 * Caps the tile count, add tile included; addPic relies on index 3 being the last slot.
	 */
	private static final int MAX_LEN = 4;
	private LinkedList<String> picList;
	private BaseActivity mActivity;
	private int screenWidth;
	/**
	 * Product id sent to the delete API; it stays 0 until updatePicList is called.
	 */
	private int product_id = 0;
	
	private ChoosePictureListener choosePictureListener = null;
	
	public UploadPicGridViewAdapter(BaseActivity act, int textViewResourceId, int screenWidth) {
		super(act, R.layout.item_upload_pic);
		mActivity = act;
		picList = new LinkedList<String>();
		this.screenWidth = screenWidth;
		
		// An empty grid still shows one add tile.
		picList.add("_DEFAULT_");
	}
	
	public void updatePicList(int gid, LinkedList<String> list) {
		picList.clear();
		picList.addAll(list);
		
		// 自动添加初始图片列表
		if (picList.size() < MAX_LEN)
			picList.add("_DEFAULT_");
		product_id = gid;
		notifyDataSetChanged();
	}
	
	public ChoosePictureListener getChoosePictureListener() {
		return choosePictureListener;
	}
	
	public void setChoosePictureListener(ChoosePictureListener choosePictureListener) {
		this.choosePictureListener = choosePictureListener;
	}
	
	/**
	 * 获取新添加的图片(uri)
	 */
	public LinkedList<String> getPicList() {
		LinkedList<String> rtn = new LinkedList<String>();
		for (String str : picList) {
			if (!str.equals("_DEFAULT_") && !str.startsWith("http"))
				rtn.add(str);
		}

		return rtn;
	}

	public LinkedList<String> getExistPicList() {
		LinkedList<String> rtn = new LinkedList<String>();
		for (String str : picList) {
			// Keeps remote and local entries alike; only the add tile is removed.
			if (!str.equals("_DEFAULT_"))
				rtn.add(str);
		}
		
		return rtn;
	}
	private void addPic(String path) {
		int len = picList.size();
		// Assumes the add tile is last. With ["a","b","c","_DEFAULT_"] the new path replaces it at
		// index 3, leaving four pictures and no add tile. With ["a","_DEFAULT_"] it is inserted at
		// index 1, giving ["a","new","_DEFAULT_"].
		if (len >= MAX_LEN) {	// 默认有默认图将其覆盖
			picList.set(3, path);
		} else {
			picList.add(len-1, path);
		}
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public String getItem(int position) {
		return picList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String pic = getItem(position);
		final ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_upload_pic, null);

			// 设置界面尺寸
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(screenWidth / 2, screenWidth / 2);
			convertView.setLayoutParams(p);

			holder.uploadPicIV = (ImageView)convertView.findViewById(R.id.uploadPicIV);
			holder.layoutButton = (RelativeLayout)convertView.findViewById(R.id.layoutBtn);
			// The listener is attached once per inflated view and reads the holder's state at tap
			// time, so it still acts on the right item after the view is recycled.
			holder.layoutButton.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					Log.e(TAG, "onclick： " + holder.isDef);
					if (holder.isDef) {
						Log.e(TAG, "选择图片");
						picSelect();
					} else {
						// The previously selected tile is cleared before this one is marked. A
						// second tap on the already selected holder reaches selected(), which
						// deletes it.
						if (selViewHolder != null && selViewHolder != holder)
							selViewHolder.unselected();
						holder.selected();
						selViewHolder = holder;
					}
				}
			});

			holder.optionButton = (ImageView)convertView.findViewById(R.id.optionButton);
			holder.maskLayout = (RelativeLayout)convertView.findViewById(R.id.maskLayout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Updated on every bind, so a delete from a recycled view targets the item the view now
		// shows.
		holder.position = position;
		if(pic.equals("_DEFAULT_")) {	// 默认
			Log.e(TAG, "STR: " + pic + " pos: " + holder.position);
			holder.setDef();
		} else {
			Log.e(TAG, "STR<str>: " + pic + " pos: " + holder.position);
			holder.setPic(pic);
		}
		
		return convertView;
	}

	// 选择添加图片
	private void picSelect() {
		// With no listener set, tapping the add tile does nothing.
		if (choosePictureListener != null) {
			choosePictureListener.onChoose(new PicSelectedCallback() {
				@Override
				public void onSelect(String path) {
					Log.e(TAG, "path: " + path);
					addPic(path);
					notifyDataSetChanged();
				}
			});
		}
	}
	
	// 删除图片
	private void delPic(int gid, final int pos) {
		// Positions outside the list are ignored.
		if(picList.size() > pos) {
			doDeleteImg(gid, pos, new Runnable() {
				@Override
				public void run() {
					// Restores the add tile once the count drops below four and addPic had
					// overwritten it; e.g. four pictures minus one leaves three, and the add tile
					// is appended.
					if (picList.size() < MAX_LEN && !picList.contains("_DEFAULT_")) {
						picList.addLast("_DEFAULT_");
					}
					
					// The refresh goes through mHandler, so notifyDataSetChanged runs on the main
					// looper whichever thread invoked this runnable.
					mHandler.sendEmptyMessage(1001);
				}
			});
		}
	}
	
	private void doDeleteImg(final int gid, final int pos, final Runnable runnable) {
		final String imgStr = picList.get(pos);
		// A remote image is removed only after the server confirms. On error the list is left
		// unchanged and an error dialog is shown.
		if (imgStr.startsWith("http")) {
			mActivity.showWaittingDialog(new Runnable() {
				@Override
				public void run() {
					ProductManagerApi.getInstence().deleteImage(gid, imgStr, new ApiCallback() {
						@Override
						public void onSuccess(LinkedList<BaseVO> mList, String msg) {
							mActivity.closeWaitingDialog(null);
							picList.remove(pos);
							runnable.run();
						}

						@Override
						public void onError(int resultCode, String msg) {
							mActivity.closeWaitingDialog(null);
							mActivity.createErrorDialog(msg, null);
						}
					});
				}
			});
		} else {
			// Local paths are removed at once, without a server call.
			picList.remove(pos);
			runnable.run();
		}
	}
	
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                	notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

	/**
	 * Shared by all holders; points to the tile currently showing its mask and delete button.
	 */
	private ViewHolder selViewHolder = null;
	class ViewHolder {
		ImageView uploadPicIV;

		RelativeLayout layoutButton;
		RelativeLayout maskLayout;
		ImageView optionButton;
		String imgStr;

		/**
		 * isDef marks the add tile; isSel marks a tile whose first tap has already revealed the
		 * delete button.
		 */
		boolean isDef = false;
		boolean isSel = false;
		int position;

		public void setDef() {
			isDef = true;
			isSel = false;
			if (optionButton != null) {
				optionButton.setImageResource(R.drawable.add02);
				optionButton.setVisibility(View.VISIBLE);
			}
			if (maskLayout != null)
				maskLayout.setVisibility(View.INVISIBLE);
			if (uploadPicIV != null)
				uploadPicIV.setVisibility(View.GONE);
		}

		public void setPic(String pic) {
			imgStr = pic;
			isDef = false;
			isSel = false;
			// The delete icon is set here but stays hidden until the tile is selected.
			optionButton.setImageResource(R.drawable.del02);
			optionButton.setVisibility(View.INVISIBLE);
			maskLayout.setVisibility(View.INVISIBLE);
			uploadPicIV.setVisibility(View.VISIBLE);

			if(pic.startsWith("http")) { // 网络图片
				Picasso.with(getContext()).load(pic).placeholder(R.drawable.image_placeholder)
						.config(Bitmap.Config.RGB_565)
						.fit().centerInside().into(uploadPicIV);
			} else {
				Uri.parse(pic);
				File photoFileCache = new File(pic);
				// A missing local file loads nothing into the view, and clears it.
				if ( photoFileCache.exists()) {
					Uri photoUriCache = Uri.fromFile(photoFileCache);
					Picasso.with(getContext()).load(photoUriCache)
							.placeholder(R.drawable.image_placeholder)
							.config(Bitmap.Config.RGB_565)
							.fit()
							.centerInside()
							.into(uploadPicIV);
				} else {
					Picasso.with(getContext()).cancelRequest(uploadPicIV);
					uploadPicIV.setImageDrawable(null);
				}
			}
		}

		public void selected() {
			// The first tap reveals the mask and delete button; a second tap on the same tile
			// deletes the entry at its bound position.
			if (!isSel) {
				isSel = true;
				maskLayout.setVisibility(View.VISIBLE);
				optionButton.setVisibility(View.VISIBLE);
			} else {	// 准备删除
				Log.e("ViewHolder", ">>> 准备删除图片");
				delPic(product_id, position);
			}
		}

		public void unselected() {
			isSel = false;
			maskLayout.setVisibility(View.INVISIBLE);
			optionButton.setVisibility(View.INVISIBLE);
		}
	}
}
