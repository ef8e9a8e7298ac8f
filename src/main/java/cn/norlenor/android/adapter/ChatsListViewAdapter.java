/*
 * Shows chat message rows from a private copy of the given ChatVO list and opens a product's
 * detail when a row is tapped. The constructor copies the list into mList and registers the
 * adapter as the ListView's item click listener, so onItemClick passes the row's gid to
 * ChatItemsActivity.getProductDetail. updateList swaps mList's contents without notifying. getView
 * reuses rows through a ViewHolder tag and binds title, content, a red-dot marker and an icon
 * loaded with Picasso.
 */
package cn.norlenor.android.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.ChatItemsActivity;
import cn.norlenor.android.vo.ChatVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

/**
 ChatsListViewAdapter: 消息列表视图Adapter类
 **/
public class ChatsListViewAdapter extends ArrayAdapter<ChatVO> implements AdapterView.OnItemClickListener{
    private static final String TAG = "ChatsListViewAdapter";
    private ChatItemsActivity mActivity;
    private LinkedList<ChatVO> mList;
    private ListView listView;

    public ChatsListViewAdapter(ChatItemsActivity act, ListView listView, int textViewResourceId, LinkedList<ChatVO> list) {
        // ArrayAdapter is given the caller's list, but getCount and getItem read the private copy
        // mList, so only updateList changes what the rows show.
        super(act, R.layout.item_chat, list);
        this.mActivity = act;
        this.mList = new LinkedList<>();
        this.mList.addAll(list);
        this.listView = listView;
        this.listView.setOnItemClickListener(this);
    }

    public void updateList(List<ChatVO> nList) {
        // Doesn't notify, so callers must call notifyDataSetChanged afterwards; passing mList
        // itself would leave it empty, as removeAll clears it before addAll.
        this.mList.removeAll(mList);
        this.mList.addAll(nList);
        Log.e(TAG, "mList size: " + this.mList.size());
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ChatVO getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        ChatVO vo = getItem(position);
        Log.e(TAG, "vo: " + vo.getTitle() + ", " + vo.getContent());
        // A convertView that carries no ViewHolder tag is inflated anew rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat, null);
            viewHolder.iconMsgTypeIV = (ImageView) convertView.findViewById(R.id.iconMsgTypeIV);
            viewHolder.msgTitleTV = (TextView) convertView.findViewById(R.id.msgTitleTV);
            viewHolder.msgContentTV = (TextView) convertView.findViewById(R.id.msgContentTV);
            viewHolder.my_reddot_iv = (ImageView) convertView.findViewById(R.id.my_reddot_iv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.msgTitleTV.setText(vo.getTitle());
        viewHolder.msgContentTV.setText(vo.getContent());
        // getRd above 0, e.g. 3, shows the red dot; 0 or below hides it while keeping its space.
        if (vo.getRd() > 0) {
            viewHolder.my_reddot_iv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.my_reddot_iv.setVisibility(View.INVISIBLE);
        }

        // Null or empty image strings load the placeholder drawable directly; either way Picasso
        // loads into the view on each bind, replacing any request left from a recycled row.
        if(vo.getImage() !=null && !"".equals(vo.getImage())) {
            Picasso.with(mActivity).load(vo.getImage())
                    .placeholder(R.drawable.image_placeholder)
                    .fit().centerInside()
                    .into(viewHolder.iconMsgTypeIV);
        }
        else {
            Picasso.with(mActivity).load(R.drawable.image_placeholder).fit().centerInside()
                    .into(viewHolder.iconMsgTypeIV);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        ChatVO vo = getItem(pos);
        mActivity.getProductDetail(vo.getGid());
    }

    private class ViewHolder {
        ImageView iconMsgTypeIV;
        TextView msgContentTV;
        TextView msgTitleTV;
        ImageView my_reddot_iv;
    }
}
