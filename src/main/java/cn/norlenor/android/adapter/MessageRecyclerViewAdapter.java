/*
 * Shows message summaries in a RecyclerView, one row per MessageVO, and sends row taps back to the
 * owning MessageFragment. The adapter keeps its own copy of the list, which updateList refills
 * before asking the view to rebind every row. onBindViewHolder picks the icon and title from each
 * item's stag and stores that tag on the holder. The holder's click listener reads the stored tag
 * to choose between the fragment's system page and its chat page. The touch-listener methods never
 * claim a touch.
 */
package cn.norlenor.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.fragment.MessageFragment;
import cn.norlenor.android.vo.MessageVO;

import java.util.LinkedList;

public class MessageRecyclerViewAdapter extends RecyclerView.Adapter
        <MessageRecyclerViewAdapter.ViewHolder>
        implements RecyclerView.OnItemTouchListener {

    private static final String TAG = "Message...Adapter";
    private LayoutInflater mInflater; //LayoutInflater对象
    private MessageFragment mParent;
    private LinkedList<MessageVO> messageList;

    /**
     * Copies msgList into a new list, so later changes to the caller's list are not shown until
     * updateList is called.
     */
    public MessageRecyclerViewAdapter(MessageFragment frgMessage, LinkedList<MessageVO> msgList) {
        mParent = frgMessage;
        this.mInflater = LayoutInflater.from(frgMessage.getActivity());

        messageList = new LinkedList<>();
        messageList.addAll(msgList);

    }

    /**
     * Replaces the contents of the held list with newList in order. notifyDataSetChanged then
     * rebinds every visible row rather than animating single changes.
     */
    public void updateList(LinkedList<MessageVO> newList) {

        // Passing the list to its own removeAll removes every element.
        messageList.removeAll(messageList);
        messageList.addAll(newList);

        this.notifyDataSetChanged();

        Log.e(TAG, "ms list: " + messageList.size() + ", " + newList.size());
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Only the stag values "chat" and "sys" set the views below; for any other value the
        // holder keeps the text, icon and sTag from its last bind.
        MessageVO vo = messageList.get(position);

        Log.e(TAG, "vo: "+vo.getStag()+", "+vo.getContent());

        if (vo.getStag().equals("chat")) {
            // The click listener reads sTag, so it is set together with the views on each bind.
            holder.sTag = "chat";
            holder.iconMsgTypeIV.setImageResource(R.drawable.msg_feedback);
            holder.msgTitleTV.setText("留言");
            holder.msgContentTV.setText(vo.getContent());

        } else if (vo.getStag().equals("sys")) {
            holder.sTag = "sys";
            holder.iconMsgTypeIV.setImageResource(R.drawable.msg_offical);
            holder.msgTitleTV.setText("系统");
            holder.msgContentTV.setText(vo.getContent());
        }

        // The red dot shows when rd is positive. INVISIBLE keeps its space, so the row does not
        // shift when the dot is hidden.
        if (vo.getRd() > 0) {
            holder.my_reddot_iv.setVisibility(View.VISIBLE);
        } else {
            holder.my_reddot_iv.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Returning false leaves every touch event to the RecyclerView and its children.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {



        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Holds the row's views, found once per inflation, and the tag of the item last bound to it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The tag is empty until the first bind, so a tap before then matches neither branch and
         * does nothing.
         */
        String sTag = "";

        ImageView iconMsgTypeIV;

        TextView msgTitleTV;

        TextView msgContentTV;

        ImageView my_reddot_iv;

        public void reset() {


        }

        public ViewHolder(View view) {
            super(view);

            iconMsgTypeIV = (ImageView)view.findViewById(R.id.iconMsgTypeIV);
            msgTitleTV = (TextView)view.findViewById(R.id.msgTitleTV);
            msgContentTV = (TextView)view.findViewById(R.id.msgContentTV);
            my_reddot_iv = (ImageView)view.findViewById(R.id.my_reddot_iv);

            // The listener is attached once per holder and reads sTag at tap time, so it follows
            // whichever item the holder was last bound to.
            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {

                    if (sTag.equals("sys")) {

                        mParent.goSysChatsPage();
                    } else if (sTag.equals("chat")) {

                        mParent.goChatsPage();
                    }
                }
            });
        }
    }
}
