/*
 * Shows search results as rows of icon and title and, when a row is tapped, sends that result's id
 * and title to HomePageFragment.goSearchPage. The list given to the constructor is kept as it is.
 * updateList swaps in another list, which getCount, getItem, getView and onItemClick all read from
 * then on, though rows redraw only after notifyDataSetChanged. Rows reuse a MenuViewHolder from
 * their tag.
 */
package cn.norlenor.android.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.file.FileTools;
import cn.norlenor.android.fragment.HomePageFragment;
import cn.norlenor.android.vo.SearchItemVO;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @desc 搜索结果～～～view adapter
 */
public class SearchItemsAdapter extends ArrayAdapter<SearchItemVO> implements AdapterView.OnItemClickListener {

    private List<SearchItemVO> list;
    private static final String TAG = "SearchItemsAdapter";
    private HomePageFragment mParent;

    public SearchItemsAdapter(HomePageFragment parent, List<SearchItemVO> list) {
        super(parent.getActivity(), R.layout.item_search_list,list);
        mParent = parent;
        this.list = list;
    }

    public void updateList(List<SearchItemVO> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SearchItemVO getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, not the result's own id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        if (convertView == null) {
            holder = new MenuViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_list,parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_menu_title);

            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        SearchItemVO it = list.get(position);
        String icon = it.getIcon();
        String title = it.getTitle();

        // A non-empty icon string is handed to FileTools for loading; a null or empty one gets the
        // local placeholder.
        if (icon != null && !"".equals(icon)) {
            FileTools.getInstance().ShowImageWhthPicasso(parent.getContext(), icon, holder.icon);
        } else {
            // RGB_565 stores 2 bytes per pixel with no alpha, so the placeholder bitmap takes half
            // the memory of ARGB_8888.
            Picasso.with(parent.getContext()).load(R.drawable.image_placeholder).config(Bitmap.Config.RGB_565).fit().centerInside().into(holder.icon);
        }

        holder.title.setText(title);

        return convertView;
    }

    //内部类，viewHolder
    final class MenuViewHolder {
        ImageView icon;
        TextView title;
    }


    /**
     * item 点击事件
     * @param adapterView
     * @param view
     * @param pos
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // A position at or past the end is ignored rather than throwing, e.g. pos 5 on a 5-item
        // list.
        if(list.size() > pos){
            SearchItemVO vo = list.get(pos);
            mParent.goSearchPage(vo.getId(), vo.getTitle());
        }
    }
}
