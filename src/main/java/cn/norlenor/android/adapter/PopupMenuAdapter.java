/*
 * Binds a list of MenuPopupItem rows, each an optional drawable and a title, into inflated
 * item_search_list views for a list-style menu. getCount, getItem and getView all read the list
 * passed to the constructor, so changes the caller makes to that list appear once the adapter is
 * notified. Each row view is inflated once and keeps a MenuViewHolder in its tag, so recycled rows
 * skip the findViewById lookups.
 */
package cn.norlenor.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.vo.MenuPopupItem;

import java.util.List;

public class PopupMenuAdapter extends ArrayAdapter<MenuPopupItem> {

    private Context context;
    private List<MenuPopupItem> list;

    public PopupMenuAdapter(Context ctx, List<MenuPopupItem> list) {
        super(ctx, R.layout.item_search_list, list);
        this.context = ctx;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MenuPopupItem getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids follow row order rather than item identity.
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

        MenuPopupItem it = list.get(position);
        Drawable drawable = it.getIcon();
        String title = it.getTitle();

        if (drawable != null) {
            holder.icon.setImageDrawable(drawable);
        } else {
            // Clearing on a null icon keeps a recycled row from showing the icon of the item it
            // last displayed.
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(title);

        return convertView;
    }

    //内部类，viewHolder
    final class MenuViewHolder {
        ImageView icon;
        TextView title;
    }
}
