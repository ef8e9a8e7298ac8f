/*
 * Renders message-board entries (ChatVO) as rows of avatar, nickname and content, and forwards a
 * tap on a row to ProductDetailActivity.replayFeedback. The constructor and updateList copy
 * entries into mList, so the caller's list is never changed, and later edits to it appear only
 * after another updateList. Each row view gets its click listener and ViewHolder once; every bind
 * then points the holder at the current ChatVO, which is what the listener reads.
 */
package cn.norlenor.android.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.ProductDetailActivity;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.view.MyListView;
import cn.norlenor.android.view.RoundedImageView;
import cn.norlenor.android.vo.ChatVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

/**
 * @desc 留言板listview adapter
 */
public class ProductFeedbackListViewAdapter extends ArrayAdapter<ChatVO> {

    private static final String TAG = "PdcFeedback...Adapter";
    private ProductDetailActivity mParent;
    private LinkedList<ChatVO> mList;

    public ProductFeedbackListViewAdapter(ProductDetailActivity ctx, MyListView mListView, int resource_id, LinkedList<ChatVO> list) {
        super(ctx, R.layout.item_feedback, list);
        mParent = ctx;

        // ArrayAdapter also receives the caller's list, but getItem and getCount are overridden to
        // read only this copy.
        mList = new LinkedList<>();
        mList.addAll(list);
    }

    public void updateList(LinkedList<ChatVO> newList) {
        // Clearing and then adding keeps the same mList object, so the copy stays separate from
        // newList.
        mList.clear();
        mList.addAll(newList);

        Log.e(TAG, "list size: "+mList.size());

        notifyDataSetChanged();
    }

    @Override
    public ChatVO getItem(int position) {
        return mList.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ChatVO vo = getItem(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_feedback, null);
            viewHolder.userLogo = (RoundedImageView) convertView.findViewById(R.id.userLogo);
            viewHolder.fdNameTV = (TextView) convertView.findViewById(R.id.fdNameTV);
            viewHolder.fdContentTV = (TextView) convertView.findViewById(R.id.fdContentTV);
            viewHolder.feedbackLayout = (RelativeLayout) convertView.findViewById(R.id.feedbackLayout);
            viewHolder.placeholderLayout = (RelativeLayout) convertView.findViewById(R.id.placeholderLayout);


            // The listener is attached once per inflated view and reads viewHolder.chatVO at tap
            // time, so after recycling it acts on whatever entry the row shows now.
            viewHolder.feedbackLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Log.e(TAG, "Press");
                    mParent.replayFeedback(viewHolder.chatVO);
                }
            });

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.chatVO = vo;
        /***** 控制头像 *****/
        if (!"".equals(vo.getImage()) && vo.getImage().startsWith("http")) { //有图
            Picasso.with(mParent).load(vo.getImage()).placeholder(R.drawable.detail_user_deflogo).fit().centerInside().into(viewHolder.userLogo);
        } else { // 没有头像 默认头像
            Picasso.with(mParent).load(R.drawable.detail_user_deflogo).fit().centerInside().into(viewHolder.userLogo);
        }

        /***** 控制占位区域 *****/
        if (vo.getGid() > 0) {
            viewHolder.placeholderLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.placeholderLayout.setVisibility(View.GONE);
        }

        viewHolder.fdNameTV.setText(vo.getNick());
        viewHolder.fdContentTV.setText(vo.getContent());
        return convertView;
    }

    private class ViewHolder {
        RoundedImageView userLogo;
        TextView fdNameTV;
        TextView fdContentTV;
        RelativeLayout feedbackLayout;
        RelativeLayout placeholderLayout;

        ChatVO chatVO;
    }
}
