/*
 * Lists favorited products from a private copy of the given ProductVO list and registers itself as
 * the ListView's item click listener, so tapping a row asks MyFavorActivity for that product's
 * detail. Each row shows type, capacity and color, price, new_pct, an inspection badge and a
 * Picasso image. Each row also has a cancel button that opens a confirm dialog; confirming closes
 * the dialog and calls cancelFav with the product id and row position. updateList swaps contents
 * without notifying, while deleteItem removes by position and notifies.
 */
package cn.norlenor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.MyFavorActivity;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.vo.ProductVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class FavorListViewAdapter extends ArrayAdapter<ProductVO>  implements AdapterView.OnItemClickListener{
    private static final String TAG = "FavorListViewAdapter";
    private MyFavorActivity activity;
    private LinkedList<ProductVO> mList;
    private ListView mListView;

    public FavorListViewAdapter(MyFavorActivity ctx, ListView mListView, int textViewResourceId,LinkedList<ProductVO> list) {
        // ArrayAdapter gets the caller's list, but getItem and getCount read the copy in mList, so
        // only updateList and deleteItem change the rows.
        super(ctx, R.layout.favor_item, list);
        this.mListView=mListView;
        this.mList = new LinkedList<>();
        this.activity=ctx;
        this.mList.addAll(list);

        this.mListView.setOnItemClickListener(this);
    }

    public void updateList(LinkedList<ProductVO> list) {
        // No notify follows, so the caller must call notifyDataSetChanged; passing mList itself
        // would leave it empty because removeAll clears it first.
        this.mList.removeAll(mList);
        this.mList.addAll(list);
    }

    /**
     * LinkedList.remove(int) removes by position, so position must be an index in 0..size-1, or an
     * IndexOutOfBoundsException is thrown.
     */
    public void deleteItem(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public ProductVO getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        final ProductVO pvo = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.favor_item, null);

            viewHolder.pdcLogoIV = (ImageView) convertView.findViewById(R.id.pdcLogoIV);
            viewHolder.officalLogoIV = (ImageView) convertView.findViewById(R.id.officalLogoIV);
            viewHolder.productNameTV = (TextView) convertView.findViewById(R.id.productNameTV);
            viewHolder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
            viewHolder.productSpecTV = (TextView) convertView.findViewById(R.id.productSpecTV);
            viewHolder.productOlderTV = (TextView) convertView.findViewById(R.id.productOlderTV);
            viewHolder.productSafeTV = (TextView) convertView.findViewById(R.id.productSafeTV);
            viewHolder.cancelFavorButton = (RelativeLayout) convertView.findViewById(R.id.cancelFavorButton);
            // A focusable child inside a ListView row stops the row from receiving item clicks, so
            // the button is made non-focusable to keep onItemClick working.
            viewHolder.cancelFavorButton.setFocusable(false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 每次绑定当前行的数据，避免复用的视图取消到旧的条目
        viewHolder.cancelFavorButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // position and pvo are the values captured at bind time; after a deletion,
                // notifyDataSetChanged rebinds the rows so the captured positions follow the
                // shifted list.
                activity.createConfirmDialog("确定取消收藏吗？", "确定", new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        activity.closeConfirmDialog();
                        activity.cancelFav(pvo.getId(), position);
                    }
                }, "取消");
            }
        });

        viewHolder.productNameTV.setText(pvo.getType());
        viewHolder.productSpecTV.setText(pvo.getCapacity()+ " "+ pvo.getColor());
        viewHolder.priceTV.setText(pvo.getPrice());
        viewHolder.productOlderTV.setText(pvo.getNew_pct());
        // Only inspection 1 shows the badge; any other value hides it, and both branches reset
        // recycled rows.
        if(pvo.getInspection() == 1)
            viewHolder.officalLogoIV.setVisibility(View.VISIBLE);
        else
            viewHolder.officalLogoIV.setVisibility(View.INVISIBLE);

        // Null or empty pic strings load the placeholder drawable directly rather than a URL.
        if(pvo.getPic() !=null && !"".equals(pvo.getPic())) {
            Picasso.with(parent.getContext()).load(pvo.getPic())
                    .placeholder(R.drawable.image_placeholder)
                    .fit().centerInside()
                    .into(viewHolder.pdcLogoIV);
        } else {
            Picasso.with(parent.getContext()).load(R.drawable.image_placeholder).fit()
                    .centerInside().into(viewHolder.pdcLogoIV);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView position indexes mList, matching getItem.
        int pid = this.mList.get(position).getId();
        activity.getProductDetail(pid);
    }

    private class ViewHolder {
        ImageView pdcLogoIV;
        ImageView officalLogoIV;
        TextView productNameTV;
        TextView priceTV;
        TextView productSpecTV;
        TextView productOlderTV;
        TextView productSafeTV;
        RelativeLayout cancelFavorButton;
    }
}
