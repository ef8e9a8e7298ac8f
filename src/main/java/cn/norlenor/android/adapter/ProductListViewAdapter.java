/*
 * Lists products on the home page as rows with picture, name, spec, condition, price and an
 * official badge, and opens a product's detail when its row is tapped. The constructor registers
 * the adapter as the ListView's item click listener. onItemClick maps the tapped position back
 * through getItem and hands the product id to HomePageFragment.getProductDetail. Rows are inflated
 * once and then reuse a ViewHolder from their tag.
 */
package cn.norlenor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.fragment.HomePageFragment;
import cn.norlenor.android.vo.ProductVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

/**
 * @desc listview adapter
 */
public class ProductListViewAdapter extends ArrayAdapter<ProductVO> implements AdapterView.OnItemClickListener {

    public static final int INDEX_MAX_LIST = 3;
    private static final String TAG = "ProductListViewAdapter";
    private LinkedList<ProductVO> mList;
    private HomePageFragment parent;
    private ListView listView;

    public ProductListViewAdapter(HomePageFragment parent, ListView listView, int textViewResourceId, LinkedList<ProductVO> list) {
        // getItem and getCount read mList, which updateList swaps, not the list passed to
        // ArrayAdapter here.
        super(parent.getActivity(), R.layout.layout_product_list, list);
        this.parent = parent;
        this.mList = list;
        this.listView = listView;
        this.listView.setOnItemClickListener(this);
    }

    /**
     * Only the reference is swapped: rows already drawn keep their old data until
     * notifyDataSetChanged runs, and getCount and getItem read nList from then on.
     */
    public void updateList(LinkedList<ProductVO> nList) {
        this.mList = nList;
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
    public ProductVO getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ProductVO vo = getItem(position);

        final ViewHolder viewHolder;
        // A recycled view is reused only if it carries a tag; a view without one is treated like
        // no view and inflated afresh.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_product_list, null);
            viewHolder.pdcLogoIV = (ImageView) convertView.findViewById(R.id.pdcLogoIV);
            viewHolder.officalLogo = (ImageView) convertView.findViewById(R.id.officalLogo);
            viewHolder.productNameTV = (TextView) convertView.findViewById(R.id.productNameTV);
            viewHolder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
            viewHolder.productSpecTV = (TextView) convertView.findViewById(R.id.productSpecTV);
            viewHolder.productOlderTV = (TextView) convertView.findViewById(R.id.productOlderTV);
            viewHolder.productSafeTV = (TextView) convertView.findViewById(R.id.productSafeTV);

            convertView.setTag(viewHolder);
        }

        viewHolder.productNameTV.setText(vo.getType());
        // Capacity and color are joined with one space, e.g. capacity "64G" and color "black" give
        // "64G black".
        viewHolder.productSpecTV.setText(vo.getCapacity()+" "+vo.getColor());
        viewHolder.productOlderTV.setText(vo.getNew_pct());
        viewHolder.priceTV.setText(vo.getPrice());

        // Only an inspection value of exactly 1 shows the badge; INVISIBLE rather than GONE keeps
        // the badge's space, so the row layout does not shift between items.
        if (vo.getInspection() == 1) { // 是官方
            viewHolder.officalLogo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.officalLogo.setVisibility(View.INVISIBLE);
        }

        if (vo.getPic() != null && !"".equals(vo.getPic())) {
            Picasso.with(parent.getContext()).load(vo.getPic()).placeholder(R.drawable.image_placeholder).fit().centerInside().into(viewHolder.pdcLogoIV);
        } else { // 没有头像 给默认头像，防止遍历到网络图片没有加载出来...
            // Loading the placeholder explicitly also replaces any Picasso request left from the
            // row's previous product, so a recycled row never ends up showing that product's
            // picture.
            Picasso.with(parent.getContext()).load(R.drawable.image_placeholder).fit().centerInside().into(viewHolder.pdcLogoIV);
        }

        return convertView;
    }


    private class ViewHolder {

        ImageView pdcLogoIV;
        ImageView officalLogo; //官方标识标志

        TextView productSpecTV; //规格
        TextView productSafeTV;
        TextView productOlderTV; //新旧度
        TextView priceTV; // 多少钱
        TextView productNameTV; // 商品名称
    }

    /**
     * item 点击事件～～
     * @param adapterView
     * @param view
     * @param pos
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The product's id, not its position, is passed on, so the detail lookup does not depend
        // on list order.
        ProductVO vo = getItem(pos);
        parent.getProductDetail(vo.getId());
    }

    private class BannerViewHolder {
    }

    private class FooterViewHolder {

    }
}
