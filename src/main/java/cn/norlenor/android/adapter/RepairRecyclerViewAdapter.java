/*
 * Shows repair orders in a RecyclerView as cards, each with product picture, type, status text and
 * an embedded ListView of the repair items. The adapter keeps the list passed to the constructor
 * itself, so updateList empties and refills the caller's list object in place. On each bind the
 * ViewHolder feeds the order's items to its inner ListView. The first time it creates a
 * RepairItemsListViewAdapter; after that it pushes the new item list into that adapter and
 * refreshes, so a recycled card reuses its inner adapter.
 */
package cn.norlenor.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.vo.FuncVO;
import cn.norlenor.android.vo.RepairVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class RepairRecyclerViewAdapter extends RecyclerView.Adapter<RepairRecyclerViewAdapter.ViewHolder> {

    public static final String TAG = "ParamsRec...Adapter";
    private Activity act;
    private LayoutInflater mInflater;

    LinkedList<RepairVO> repairList;

    public RepairRecyclerViewAdapter(Activity act, LinkedList<RepairVO> list) {
        this.act = act;
        mInflater = LayoutInflater.from(act);

        this.repairList = list;
    }

    public void updateList(LinkedList<RepairVO> list) {
        // A copy first, so passing the kept list itself refills it with its own rows.
        LinkedList<RepairVO> nList = new LinkedList<RepairVO>(list);
        // removeAll with the list itself empties it without replacing the object the caller also
        // holds.
        repairList.removeAll(repairList);
        repairList.addAll(nList);
    }

    @Override
    public int getItemCount() {
        return repairList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.repair_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RepairVO repairVO = repairList.get(position);
        // 重置view
        holder.reset();
        holder.pdcTitle.setText(repairVO.getType());
        holder.repairStatus.setText(repairVO.getDesc());
        if (repairVO.getPic() != null && !"".equals(repairVO.getPic())) {
            // A non-empty URL loads from the network with a placeholder; otherwise the placeholder
            // itself is loaded, which also replaces any request left on the recycled card.
            Picasso.with(act).load(repairVO.getPic()).placeholder(R.drawable.image_placeholder).fit().centerInside().into(holder.pdcLogo);
        } else { // 没有头像 给默认头像，防止遍历到网络图片没有加载出来...
            Picasso.with(act).load(R.drawable.image_placeholder).fit().centerInside().into(holder.pdcLogo);
        }

        holder.setRepairList(repairVO.getItemsList()); // 设置报修项目
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Null until the first bind; after that it stays with this holder and is refilled on every
         * later bind.
         */
        public RepairItemsListViewAdapter viewAdapter = null; //适配器
        public ImageView pdcLogo; //商品logo
        public TextView pdcTitle; // 商品描述
        public TextView repairStatus; //维修状态
        public ListView repairInfo; // 报修项目列表

        public ViewHolder(View view) {
            super(view);

            /** 初始化布局 */
            pdcLogo = (ImageView) view.findViewById(R.id.pdcLogo);
            pdcTitle = (TextView) view.findViewById(R.id.pdcTitle);
            repairStatus = (TextView) view.findViewById(R.id.repairStatus);
            repairInfo = (ListView) view.findViewById(R.id.repairInfo);
        }

        // 设置报修内容
        public void setRepairList(LinkedList<FuncVO> list) {
            if (viewAdapter == null) {
                Log.e(TAG,">>> nlist size: " + list.size());
                // The inner adapter copies list, so refreshing it later never alters the FuncVO
                // list owned by the RepairVO.
                viewAdapter = new RepairItemsListViewAdapter(act, list);
                repairInfo.setAdapter(viewAdapter);
            } else { // reflash 刷新list
                viewAdapter.updateList(list);
                viewAdapter.notifyDataSetChanged();
            }
        }

        // 重置view
        public void reset() {

            // 临时改变 数据
            pdcTitle.setText("");
            repairStatus.setText("");
        }
    }
}
