/*
 * Shows a list of fixed-height repair-item rows, each a title with an icon marking whether the
 * item is selected. The adapter works from its own copy of the items, made at construction.
 * updateList empties and refills that copy, and getCount and getItem read only it.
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

public class RepairItemsListViewAdapter extends ArrayAdapter<FuncVO> {

    private static final String TAG = "RepairItemsListViewAdapter";

    private LinkedList<FuncVO> mList;

    public RepairItemsListViewAdapter(Context ctx, LinkedList<FuncVO> list) {
        super(ctx, R.layout.func_item);

        // own copy, so updateList never clears the caller's list
        this.mList = new LinkedList<>(list);
    }

    public void updateList(LinkedList<FuncVO> list) {
        // Removing the list from itself empties it while keeping the same object, which is then
        // refilled from list.
        this.mList.removeAll(this.mList);
        this.mList.addAll(list);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FuncVO getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FuncVO vo = getItem(position);

        final ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.func_item, null);

            // Every row is forced to the full parent width and to a height of 50 dp, converted to
            // pixels for the screen by SystemUtil.dip2px.
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, SystemUtil.dip2px(parent.getContext(), 50.0F));
            convertView.setLayoutParams(p);

            viewHolder.funcPic = (ImageView) convertView.findViewById(R.id.funcPic);
            viewHolder.funcName = (TextView) convertView.findViewById(R.id.funcName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.funcName.setText(vo.getTitle());

        // Any non-zero flag counts as selected, so 1 and 2 both show a_ok.
        if (vo.getFlag() == 0) { //未选中
            viewHolder.funcPic.setImageResource(R.drawable.a_no);
        } else { //已选中
            viewHolder.funcPic.setImageResource(R.drawable.a_ok);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView funcPic;
        TextView funcName;
    }
}
