/*
 * Lists a user's products in a RecyclerView and routes row and button taps to MyPublishActivity.
 * updateList replaces the held copy of the products and sets iFlag, one value for all rows, which
 * decides whether the edit and on/off-sale buttons show. onBindViewHolder fills each row from a
 * ProductVO and stores that object and its position on the holder, whose listeners read them when
 * tapped. The on/off-sale button asks the activity to change the status. Its callback updates the
 * ProductVO and posts to a main-looper Handler that changes the button text.
 */
package cn.norlenor.android.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.MyPublishActivity;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.vo.ProductVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class MyPublishRecyclerViewAdapter extends RecyclerView.Adapter
        <MyPublishRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "MyPublish...Adapter";
    private LayoutInflater mInflater; //LayoutInflater对象
    private MyPublishActivity act;
    private LinkedList<ProductVO> productList;
    private int iFlag = 0; // 0:发布  ， 1 已发布

    /**
     * Copies pdcList into a new list. iFlag starts at 0, so the action buttons stay hidden until
     * updateList passes 1.
     */
    public MyPublishRecyclerViewAdapter(MyPublishActivity myPublish, LinkedList<ProductVO> pdcList) {
        act = myPublish;
        mInflater = LayoutInflater.from(act);

        productList = new LinkedList<ProductVO>();
        productList.addAll(pdcList);
    }

    /**
     * pub_ok becomes iFlag. Because notifyDataSetChanged rebinds every row, the new flag reaches
     * all rows at once.
     */
    public void updateList(LinkedList<ProductVO> newList, int pub_ok) {
        productList.clear();
        productList.addAll(newList);

        iFlag = pub_ok;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_my_publish, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ProductVO productVo = productList.get(position);

        // reset does nothing; every view below is set again on each bind.
        holder.reset();

        // The holder's click listeners read pvo and position, so both must change on each bind.
        holder.pvo = productVo;
        holder.position = position;
        holder.productNameTV.setText(productVo.getType());
        holder.productSpecTV.setText(productVo.getCapacity() + " " + productVo.getColor());
        holder.productOlderTV.setText(productVo.getNew_pct());

        holder.priceTV.setText(productVo.getPrice());

        if (productVo.getInspection() == 1) {

            holder.officalLogoIV.setVisibility(View.VISIBLE);
        } else {
            holder.officalLogoIV.setVisibility(View.INVISIBLE);
        }

        // A null or empty pic loads the placeholder drawable directly, which also replaces any
        // image left in a recycled row.
        if (productVo.getPic() != null && !"".equals(productVo.getPic())) {

            Picasso.with(act).load(productVo.getPic()).placeholder(R.drawable.image_placeholder).fit()
                    .centerInside().into(holder.pdcLogoIV);
        } else {

            Picasso.with(act).load(R.drawable.image_placeholder).fit().centerInside().into(holder.pdcLogoIV);
        }

        // flag: 0: 未发布      1: 已发布
        // status: 8 未上架  9 已上架 20 已售出
        if (iFlag == 1) {

            holder.optionsBtn.setVisibility(View.VISIBLE);
            holder.optionsBtn.setText("编辑");

            // Made visible before the status check, because the sold branch hides it and a
            // recycled row may still carry that state.
            holder.upOrDownBtn.setVisibility(View.VISIBLE);

            // Status 9 offers taking the product down, 20 disables editing and hides the sale
            // button, and any other status, 8 included, offers putting it up. Every branch sets
            // the enabled state, so a disabled button from a sold product does not carry over to a
            // recycled row.
            if (productVo.getStatus() == 9) {

                holder.upOrDownBtn.setText("下架");
                holder.upOrDownBtn.setEnabled(true);
                holder.optionsBtn.setEnabled(true);

            } else if (productVo.getStatus() == 20) {

                /**
                 * 已售出的产品 【编辑】按钮灰色 点击无效  【上架】按钮 被隐藏
                 */
                holder.optionsBtn.setText("已售出");
                holder.optionsBtn.setEnabled(false);
                holder.upOrDownBtn.setVisibility(View.GONE);
            } else {

                holder.upOrDownBtn.setText("上架");
                holder.upOrDownBtn.setEnabled(true);
                holder.optionsBtn.setEnabled(true);

            }
        } else {

            // When iFlag is not 1, both buttons are hidden but keep their space.
            holder.optionsBtn.setVisibility(View.INVISIBLE);
            holder.upOrDownBtn.setVisibility(View.INVISIBLE);
        }

        if (productVo.getRd() > 0) {

            holder.my_reddot_iv.setVisibility(View.VISIBLE);
        } else {
            holder.my_reddot_iv.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Both branches make the same call; iFlag only changes the log text. isSelf is true when
     * inspection is 0, so inspection 1 gives false.
     */
    private void doOpitons(int position, int pid, int pstatus, int ins) {

        boolean isSelf = ins == 0 ? true: false;
        if (iFlag == 1) {
            Log.e(TAG, "*** 点击 编辑, id: " + pid);
            act.goPublishPage(position, pid, pstatus, isSelf);

        } else {

            Log.e(TAG, "*** 点击 发布, id: " + pid);
            act.goPublishPage(position, pid, pstatus, isSelf);
        }
    }

    /**
     * onOff 0 takes the product down and 1 puts it up. When act runs the Runnable, the local
     * status becomes 8 or 9, so the next tap goes the other way. The button is then posted to
     * mHandler so its text changes on the main thread.
     */
    private void onOffSale(ProductVO pvo, int onOff, Button button) {

        act.onOffSale(pvo.getId(), onOff, new Runnable() {
            @Override
            public void run() {

                if (onOff == 0) { // 下架
                    pvo.setStatus(8);
                    mHandler.obtainMessage(1001, button).sendToTarget();

                } else { // 上架
                    pvo.setStatus(9);
                    mHandler.obtainMessage(1002, button).sendToTarget();
                }
            }
        });
    }

    /**
     * Runs on the main looper with the button in msg.obj. 1001 follows a take-down and sets the
     * text to 上架; 1002 follows a put-up and sets it to 下架.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1001:
                    ((Button)msg.obj).setText("上架");
                    break;
                case 1002:
                    ((Button)msg.obj).setText("下架");
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Listeners are attached once per holder and read pvo and position at tap time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ProductVO pvo;

        int position;

        LinearLayout pshLayout;

        ImageView pdcLogoIV;
        TextView productNameTV;
        TextView priceTV;
        TextView productSpecTV;
        TextView productOlderTV;
        Button optionsBtn;
        ImageView officalLogoIV;
        Button upOrDownBtn;
        ImageView my_reddot_iv;

        public void reset() {

        }

        public ViewHolder(View view) {
            super(view);

            pshLayout = (LinearLayout)view.findViewById(R.id.pshLayout);
            pdcLogoIV = (ImageView)view.findViewById(R.id.pdcLogoIV);
            productNameTV = (TextView)view.findViewById(R.id.productNameTV);
            priceTV = (TextView)view.findViewById(R.id.priceTV);
            productSpecTV = (TextView)view.findViewById(R.id.productSpecTV);
            productOlderTV = (TextView)view.findViewById(R.id.productOlderTV);
            optionsBtn = (Button)view.findViewById(R.id.optionsBtn);
            officalLogoIV = (ImageView)view.findViewById(R.id.officalLogoIV);
            upOrDownBtn = (Button)view.findViewById(R.id.upOrDownBtn);
            my_reddot_iv = (ImageView)view.findViewById(R.id.my_reddot_iv);

            optionsBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {

                    doOpitons(position, pvo.getId(), pvo.getStatus(), pvo.getInspection());
                }
            });

            upOrDownBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {

                    // Status 9 sends 0, taking the product down. Any other status sends 1, putting
                    // it up.
                    if (pvo.getStatus() == 9) {

                        onOffSale(pvo, 0, upOrDownBtn);
                    } else {
                        onOffSale(pvo, 1, upOrDownBtn);
                    }
                }
            });

            pshLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {

                    // Status 9 or 20 opens the product detail. For any other status, the
                    // unpublished list (iFlag 0) opens the publish page, as the options button
                    // does, and the published list shows a toast.
                    if (pvo.getStatus() == 9 || pvo.getStatus() == 20) {

                        act.getProductDetail(pvo.getId());

                    } else {

                        if (iFlag == 0) {

                            doOpitons(position, pvo.getId(), pvo.getStatus(), pvo.getInspection());
                        } else {

                            act.showToast("产品未发布或未上架，无法查看详情.", Toast.LENGTH_SHORT);
                        }

                    }
                }
            });
        }
    }

}
