/*
 * Binds FuncVO entries, from a list shared with ArrayAdapter, to grid cells that are half the
 * given width and 50dp tall. Each cell shows the entry's title and a status icon chosen from its
 * flag.
 */
package cn.norlenor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.vo.FuncVO;

import java.util.LinkedList;

public class FuncCheckGridViewAdapter extends ArrayAdapter<FuncVO> {
    private static final String TAG = "FuncCheckGridViewAdapter";
    private Context mContext;
    private LinkedList<FuncVO> mList;
    private int screenWidth;

    public FuncCheckGridViewAdapter(Context ctx, int textViewResourceId, LinkedList<FuncVO> arr, int w) {
        super(ctx, R.layout.func_item, arr);
        this.mContext = ctx;
        // Shared with ArrayAdapter, so getItem reads the entries the caller changes; the caller
        // must notify for them to show.
        this.mList = arr;
        this.screenWidth = w;
    };

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FuncVO vo = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.func_item, null);
            // Set only when a cell is inflated; recycled cells keep it. Width uses integer
            // division, so a w of 1081 gives 540 px.
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(screenWidth/2, SystemUtil.dip2px(mContext, 50));
            convertView.setLayoutParams(p);
            viewHolder.funcPic = (ImageView) convertView.findViewById(R.id.funcPic);
            viewHolder.funcName = (TextView) convertView.findViewById(R.id.funcName);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.funcName.setText(vo.getTitle());
        // flag 0 shows a_ok, 1 shows a_no, and any other value, e.g. -1 or 2, shows a_null.
        if(vo.getFlag() ==0) {
            viewHolder.funcPic.setImageResource(R.drawable.a_ok);
        }
        else if(vo.getFlag() ==1){
            viewHolder.funcPic.setImageResource(R.drawable.a_no);
        }
        else {
            viewHolder.funcPic.setImageResource(R.drawable.a_null);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView funcName;
        ImageView funcPic;
    }
}
