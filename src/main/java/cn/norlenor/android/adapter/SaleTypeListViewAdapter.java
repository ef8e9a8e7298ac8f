/*
 * Lists sale types by name and reports a tapped type's name and id to a ChooseSaleTypeListener.
 * getItem and getCount read mList, which starts as the constructor's list and is replaced by
 * updateList, which also redraws. onItemClick runs only once the adapter has been set as a list's
 * item click listener. Rows reuse a ViewHolder kept in their tag.
 */
package cn.norlenor.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.ChooseSaleTypeListener;
import cn.norlenor.android.vo.SaleTypeVO;

import java.util.LinkedList;

public class SaleTypeListViewAdapter extends ArrayAdapter<SaleTypeVO> implements AdapterView.OnItemClickListener{

    private static final String TAG = "SaleTypeListViewAdapter";
    private Context mContext;
    private LinkedList<SaleTypeVO> mList;

    /**
     * Null until set; with no listener a tap is only logged.
     */
    private ChooseSaleTypeListener chooseSaleTypeListener = null;

    public SaleTypeListViewAdapter(Context context, int viewResourceId, LinkedList<SaleTypeVO> list){
        super(context, R.layout.item_saletype, list);
        mContext = context;
        mList = list;
    }

    /**
     * Adopts newList and refreshes; the current list, which may be the caller's original, is left
     * as it is.
     */
    public void updateList(LinkedList<SaleTypeVO> newList){
        mList = newList;

        notifyDataSetChanged();
    }

    public ChooseSaleTypeListener getChooseSaleTypeListener() {
        return chooseSaleTypeListener;
    }

    public void setChooseSaleTypeListener(ChooseSaleTypeListener chooseSaleTypeListener) {
        this.chooseSaleTypeListener = chooseSaleTypeListener;
    }

    @Override
    public SaleTypeVO getItem(int position) {
        return mList.get(position);
    }



    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {


        SaleTypeVO vo = getItem(position);

        final ViewHolder viewHolder;
        // Inflated without a parent, so the list gives the row default layout params instead of
        // its layout root's size.
        if ( null == convertView){
            viewHolder = new ViewHolder( );
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_saletype,null);
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.saleTypeTV);

            convertView.setTag( viewHolder );
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mTextView.setText(vo.getType());
        return convertView;
    }

    private class ViewHolder{
        TextView mTextView;
        int position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the current mList, so after updateList a tap maps to the entry in the
        // new list.
        SaleTypeVO vo = getItem(position);
        Log.e(TAG, "select: vo: "+vo.getType()+", "+vo.getId());

        if(chooseSaleTypeListener != null){
            // Type name and id are passed as a pair, e.g. a row with type "A" and id 3 calls
            // onChoose("A", 3).
            chooseSaleTypeListener.onChoose(vo.getType(), vo.getId());
        }
    }
}
