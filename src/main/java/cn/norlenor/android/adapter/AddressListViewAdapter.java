/*
 * Backs an address list with an AddressVO LinkedList shared with the caller: the constructor hands
 * that same list to ArrayAdapter and keeps it as mList, so updateList, addData, replaceData and
 * deleteData all change the list the rows are drawn from. getView inflates an address_item row
 * only when no recycled row is offered and caches its child views in a ViewHolder tag. On every
 * call it rebinds the name, area plus address, phone, postcode and icon. When the adapter is set
 * as a list's item click listener, onItemClick hands the clicked AddressVO to the optional
 * AddressChooseCallback.
 */
package cn.norlenor.android.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.AddressChooseCallback;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.vo.AddressVO;

import java.util.LinkedList;

public class AddressListViewAdapter extends ArrayAdapter<AddressVO> implements AdapterView.OnItemClickListener{
    private static final String TAG = "AddressListViewAdapter";
    private BaseActivity activity;
    private LinkedList<AddressVO> mList;
    /**
     * When true, only rows whose AddressVO reports isbDef show the defaddr icon and other rows
     * hide it; when false, every row shows arrow_right instead.
     */
    private boolean isShowDefIcon=false;

    /**
     * Stays null until setAddressChooseCallback is called; until then onItemClick logs the
     * position but reports no choice.
     */
    private AddressChooseCallback addressChooseCallback=null;

    public AddressListViewAdapter(BaseActivity parent,int textViewResourceId,  LinkedList<AddressVO> list, boolean isShowDefIcon) {
        // The same list object goes to ArrayAdapter and to mList, so getItem in getView reads
        // exactly the entries the update methods change.
        super(parent, R.layout.address_item, list);
        this.activity = parent;
        this.mList = list;
        this.isShowDefIcon=isShowDefIcon;
    };

    public void setAddressChooseCallback(AddressChooseCallback addressChooseCallback) {
        this.addressChooseCallback = addressChooseCallback;
    }

    /**
     * Empties and refills the shared list in place, from a copy of nList, so the shared list itself
     * may be passed. This does not notify, so the caller must call notifyDataSetChanged afterwards.
     */
    public void updateList(LinkedList<AddressVO> nList) {
        nList = new LinkedList<AddressVO>(nList);
        this.mList.removeAll(mList);
        this.mList.addAll(nList);
    }

    public void addData(AddressVO newVO) {
        mList.add(newVO);
        notifyDataSetChanged();
    }

    public void replaceData(AddressVO newVO) {
        int idx = 0;
        for (AddressVO vo:mList) {
            // Matches by id with ==; only the first entry with an equal id is replaced, and when
            // none matches the list stays as it was although the adapter still notifies.
            if(vo.getId() == newVO.getId()) {
                Log.e(TAG, " idx: " + idx);
                mList.set(idx, newVO);
                break;
            }
            idx++;
        }
        notifyDataSetChanged();
    }

    public void deleteData(AddressVO dVo) {
        int idx = 0;
        for (AddressVO vo:mList) {
            // Removing inside the for-each works here only because break leaves the loop before
            // the iterator's next step, which would otherwise throw
            // ConcurrentModificationException.
            if(vo.getId() == dVo.getId()) {
                Log.e(TAG, " idx: " + idx);
                mList.remove(idx);
                break;
            }
            idx++;
        }
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressVO vo = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.address_item, null);
            viewHolder.addr_name = (TextView) convertView.findViewById(R.id.addr_name);
            viewHolder.addr_phone = (TextView) convertView.findViewById(R.id.addr_phone);
            viewHolder.addr_content = (TextView) convertView.findViewById(R.id.addr_content);
            viewHolder.addr_code = (TextView) convertView.findViewById(R.id.addr_code);
            viewHolder.bDefIV = (ImageView) convertView.findViewById(R.id.bDefIV);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.addr_name.setText(vo.getName());
        viewHolder.addr_id= vo.getId();
        viewHolder.addr_content.setText(vo.getArea() + " " + vo.getAddr());
        viewHolder.addr_phone.setText(vo.getTel());
        // A postcode of 0 or below shows an empty field, e.g. 0 gives "" while 200000 gives
        // "200000"; the else branch also clears text left by a recycled row.
        if(vo.getPostcode()>0)
            viewHolder.addr_code.setText(Long.toString(vo.getPostcode()));
        else
            viewHolder.addr_code.setText("");
        viewHolder.idx=position;

        // Every branch sets the icon's visibility, so a recycled row never keeps the previous
        // row's state; INVISIBLE keeps the icon's space so the text does not shift.
        if(isShowDefIcon)
        {
            if(vo.isbDef())
            {
                viewHolder.bDefIV.setVisibility(View.VISIBLE);
                viewHolder.bDefIV.setImageResource(R.drawable.defaddr);
            }
            else
            {
                viewHolder.bDefIV.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            viewHolder.bDefIV.setVisibility(View.VISIBLE);
            viewHolder.bDefIV.setImageResource(R.drawable.arrow_right);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e(TAG, "onItemclick: position: " + position);
        if(addressChooseCallback != null) {
            // position indexes mList directly, the same list that backs the rows.
            addressChooseCallback.onChoose(mList.get(position));
        }
    }

    private class ViewHolder {
        TextView addr_name;
        TextView addr_phone;
        TextView addr_code;
        TextView addr_content;
        ImageView bDefIV;
        int addr_id=1999;
        int idx;
    }
}
