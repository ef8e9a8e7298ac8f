/*
 * Shows product search results in a ListView and fetches more when the list is scrolled to its
 * end. Each row is built from a ProductVO through a recycled ViewHolder, with Picasso loading the
 * product picture. The adapter registers itself as the list's click and scroll listener. A click
 * passes the product id to SearchActivity.getProductDetail, and reaching the last row calls
 * SearchActivity.doSearch once. No further request is made until updateList refills the rows and
 * re-arms canUpdate.
 */
package cn.norlenor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.SearchActivity;
import cn.norlenor.android.vo.ProductVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

public class SearchListViewAdapter extends ArrayAdapter<ProductVO> implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private static final String TAG = "SearchListViewAdapter";

    private SearchActivity mParent;

    private LinkedList<ProductVO> mList;

    private ListView listView;

    /**
     * Gate for doSearch. It is cleared when a bottom-of-list request is sent and set again only by
     * updateList, so only one request is outstanding at a time.
     */
    private boolean canUpdate = true;

    public SearchListViewAdapter(SearchActivity act, ListView listView,
                                 int textViewResourceId, LinkedList<ProductVO> list) {
        super(act, R.layout.layout_product_list, list);
        mParent = act;
        // The adapter keeps its own copy of the rows. updateList refills this copy, and getCount
        // and getItem read it.
        mList = new LinkedList<ProductVO>();
        mList.addAll(list);
        this.listView = listView;
        this.listView.setOnItemClickListener(this);
        this.listView.setOnScrollListener(this);
    }

    public void updateList(List<ProductVO> nList) {
        // The copy is emptied before nList is added, so the rows are replaced rather than
        // appended. To grow the list, the caller passes the full list.
        mList.removeAll(mList);
        mList.addAll(nList);
        notifyDataSetChanged();
        // Re-armed after the rows change, so the next time the user reaches the bottom another
        // page can be requested.
        canUpdate = true;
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
        ViewHolder viewHolder = null;
        // A new or untagged row view is inflated and its child views looked up once. A recycled
        // row reuses the holder stored in its tag.
        if ((convertView == null) || (convertView.getTag() == null)) {
            viewHolder = new ViewHolder();
            // item
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_product_list, null);
            viewHolder.pdcLogoIV = (ImageView) convertView.findViewById(R.id.pdcLogoIV);
            viewHolder.productNameTV = (TextView) convertView.findViewById(R.id.productNameTV);
            viewHolder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
            viewHolder.productSpecTV = (TextView) convertView.findViewById(R.id.productSpecTV);
            viewHolder.productOlderTV = (TextView) convertView.findViewById(R.id.productOlderTV);
            viewHolder.productSafeTV = (TextView) convertView.findViewById(R.id.productSafeTV);
            viewHolder.officalLogo = (ImageView) convertView.findViewById(R.id.officalLogo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // data
        viewHolder.productNameTV.setText(vo.getType());
        viewHolder.productSpecTV.setText(vo.getCapacity() + " " + vo.getColor());
        viewHolder.productOlderTV.setText(vo.getNew_pct());
        viewHolder.priceTV.setText(vo.getPrice());
        // Only the value 1 shows the logo. INVISIBLE rather than GONE keeps the logo's space, so
        // every row keeps the same layout.
        if (vo.getInspection() == 1) {
            viewHolder.officalLogo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.officalLogo.setVisibility(View.INVISIBLE);
        }

        // A null or empty picture loads the placeholder drawable directly. Either way Picasso
        // targets the recycled ImageView, so an earlier image does not stay on a reused row.
        if (vo.getPic() != null && !"".equals(vo.getPic())) {
            Picasso.with(mParent).load(vo.getPic()).placeholder(R.drawable.image_placeholder).fit().centerInside().into(viewHolder.pdcLogoIV);
        } else {
            Picasso.with(mParent).load(R.drawable.image_placeholder).fit().centerInside().into(viewHolder.pdcLogoIV);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        ProductVO vo = getItem(pos);
        mParent.getProductDetail(vo.getId());
    }

    private class ViewHolder {
        ImageView pdcLogoIV, officalLogo;
        TextView productNameTV, priceTV, productSpecTV, productOlderTV, productSafeTV;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The bottom is reached when the rows past the first visible one cover the total. For
        // example, first 10, visible 5, total 15 gives 10 + 5 = 15. An empty list (0 + 0 = 0) also
        // counts as the bottom.
        int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == totalItemCount) {
            // onScroll keeps firing while the list sits at the bottom, so the flag limits this to
            // a single doSearch until updateList runs.
            if (canUpdate) {
                canUpdate = false;
                mParent.doSearch();

            }
        }

    }

}
