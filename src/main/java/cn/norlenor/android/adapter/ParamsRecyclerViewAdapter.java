/*
 * Binds a LinkedList of ProductParams to a RecyclerView, with each row inflated from a single
 * layout holding four TextViews. onBindViewHolder clears all four through reset, then fills only
 * those matching the row kind: a title, single-line content, or a name and content pair. The list
 * is held by reference, so changes to it need the usual RecyclerView notify calls.
 */
package cn.norlenor.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.adapter.value.ProductParams;

import java.util.LinkedList;

public class ParamsRecyclerViewAdapter extends RecyclerView.Adapter<ParamsRecyclerViewAdapter.ViewHolder> {
    public static final String TAG = "ParamsRecyclerViewAdapter";

    LinkedList<ProductParams> paramsList;
    private LayoutInflater mInflater;
    private Activity act;

    public ParamsRecyclerViewAdapter(Activity activity, LinkedList<ProductParams> paramsList) {
        this.act = activity;
        mInflater = LayoutInflater.from(activity);
        this.paramsList= paramsList;
    }

    @Override
    public int getItemCount() {
        // Size of the shared list, read by reference.
        return paramsList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false uses the RecyclerView's layout params without attaching; the RecyclerView
        // attaches the view itself.
        View view = mInflater.inflate(R.layout.params_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ProductParams param = paramsList.get(position);
        // Holders are recycled, so without clearing, text from an earlier row would remain in the
        // fields this row leaves unset.
        holder.reset();
        // isTitle is checked first, so a title row ignores isSingleLine.
        if (param.isTitle()) {
            holder.titleParamsName.setText(param.getName());
        } else  {
            if (param.isSingleLine()) {
                holder.otherparamName.setText(param.getContent());
            } else {
                holder.paramsTitle.setText(param.getName());
                holder.paramsContent.setText(param.getContent());
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView paramsTitle;
        public TextView paramsContent;
        public TextView  otherparamName;
        public TextView  titleParamsName;
        public ViewHolder(View view) {
            super(view);
            paramsTitle = (TextView) view.findViewById(R.id.paramName);
            paramsContent = (TextView) view.findViewById(R.id.paramContent);
            otherparamName = (TextView) view.findViewById(R.id.otherparamName);
            titleParamsName = (TextView) view.findViewById(R.id.titleParamsName);
        }
        /**
         * Clears text only; visibility of the four views is left unchanged.
         */
        public void reset() {
            paramsTitle.setText("");
            paramsContent.setText("");
            otherparamName.setText("");
            titleParamsName.setText("");
        }
    }

}
