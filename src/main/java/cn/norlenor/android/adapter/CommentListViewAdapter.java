/*
 * Adapter for comment rows over a CommentVO LinkedList that it shares with ArrayAdapter. getView
 * inflates comment_item when no recycled row is offered, caches the logo, name and content views
 * in a ViewHolder tag, and binds only the username TextView, with text built from the row
 * position.
 */
package cn.norlenor.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.vo.CommentVO;

import java.util.LinkedList;

public class CommentListViewAdapter extends ArrayAdapter<CommentVO> {
    private static final String TAG = "CommentListViewAdapter";

    private LinkedList<CommentVO> mList;

    public CommentListViewAdapter(Context ctx, int textViewResourceId,  LinkedList<CommentVO> list) {
        super(ctx, R.layout.comment_item, list);
        // Shared with ArrayAdapter, so getCount here and getItem in getView read the same list.
        this.mList = list;
        Log.e(TAG, ">>>>>>>>>> list size:" + mList.size());
    };

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentVO item = getItem(position);

        ViewHolder viewHolder;
        // Inflates only when the list offers no recycled row; otherwise the cached ViewHolder tag
        // is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.comment_item, null);
            viewHolder.cmtUserlogo = (ImageView) convertView.findViewById(R.id.cmtUserlogo);
            viewHolder.cmtUsername = (TextView) convertView.findViewById(R.id.cmtUsername);
            viewHolder.cmtComment = (TextView) convertView.findViewById(R.id.cmtContent);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.cmtUsername.setText("SHIT: " + position);
        return convertView;
    }

    private class ViewHolder {
        ImageView cmtUserlogo;
        TextView cmtUsername;
        TextView cmtComment;
    }

}
