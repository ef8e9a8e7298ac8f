/*
 * Shows local picture files as square cells in a grid, loading each through Picasso by file URI.
 * The cell list starts empty and is replaced wholesale by updateList, which also triggers a
 * redraw. getCount and getItem read only that list, never ArrayAdapter's own storage. The screen
 * width given at construction fixes every cell's size, and each new cell view carries a ViewHolder
 * in its tag for reuse.
 */
package cn.norlenor.android.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.PlatformPublishFlowActivity;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.LinkedList;

public class PreviewPicGridViewAdapter extends ArrayAdapter<String> {

    private static final String TAG = "PreviewPicGVAdapter";
    private PlatformPublishFlowActivity mActivity;
    private int screenWidth; // 屏幕的宽

    private LinkedList<String> picList;

    public PreviewPicGridViewAdapter(PlatformPublishFlowActivity pd, int resource_id, int screenWidth) {
        super(pd, R.layout.item_upload_pic);
        this.mActivity = pd;
        this.screenWidth = screenWidth;

        picList = new LinkedList<String>();
    }

    /**
     * The adapter keeps the caller's list object itself; the old list is left as it is.
     */
    public void updateList(LinkedList<String> picList) {
        this.picList = picList;

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return picList.size();
    }

    @Override
    public String getItem(int position) {
        return picList.get(position);
    }

    /**
     * 获取View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String path = getItem(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the layout root's own size attributes are not applied;
            // the params set below give the cell its size instead.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_upload_pic, null);

            // Cells are square at half the screen width, so two fit across: a 1080 px screen gives
            // 540 × 540 cells.
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(
                    screenWidth / 2, screenWidth / 2);
            convertView.setLayoutParams(p);
            // 初始化布局对象
            viewHolder.uploadPicIV = (ImageView) convertView.findViewById(R.id.uploadPicIV);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.position = position;

        File cache = new File(path);
        // Picasso is asked to load only a path that exists on disk; for any other path no request
        // is made, and the cell is cleared.
        if (cache.exists()) {
            Uri photoUriCache = Uri.fromFile(cache);
            // fit() waits for the ImageView to be measured and scales the file down to that size,
            // with the default avatar shown meanwhile.
            Picasso.with(getContext()).load(photoUriCache).placeholder(R.drawable.detail_user_deflogo).fit().centerInside().into(viewHolder.uploadPicIV);
        } else {
            Picasso.with(getContext()).cancelRequest(viewHolder.uploadPicIV);
            viewHolder.uploadPicIV.setImageDrawable(null);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView uploadPicIV;
        int position;
    }
}
