/*
 * Shows the user's orders as rows of a ListView for MyOrderActivity, keeping its own LinkedList
 * copy that getCount, getItem and onItemClick read instead of the list handed to the superclass.
 * getView fills each row through a reused ViewHolder, which stores the order now bound to it. Its
 * buyerOrSeller method compares that order's buyer and seller ids with the logged-in uid, and the
 * resulting role plus the order status pick the status text and which buttons show. Button and
 * item clicks call back into the parent activity. As the scroll listener, the adapter asks the
 * activity for more orders once on reaching the end, and canUpdate stays false until updateList
 * runs.
 */
package cn.norlenor.android.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.MyOrderActivity;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.util.Global;
import cn.norlenor.android.vo.OrderVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class OrderListViewAdapter extends ArrayAdapter<OrderVO> implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private static final String TAG = "OrderListViewAdapter";
    /**
     * Activity used for dialogs, order requests, image loading context and colour resources.
     */
    private MyOrderActivity parent;
    /**
     * Paging gate: onScroll requests more orders only while true; it is cleared on request and set
     * again only in updateList.
     */
    private boolean canUpdate = true;
    /**
     * List actually displayed; the constructor fills it with the same OrderVO references, but
     * later changes to the caller's list do not reach it.
     */
    private LinkedList<OrderVO> mList;
    /**
     * Uid compared with each order's buyer and seller ids to decide the row's role.
     */
    private int accountid = 0;
    /**
     * Role codes stored in ViewHolder.orderType; -1 there means the account is neither buyer nor
     * seller.
     */
    private static final int ORDER_TYPE_IAM_BUYER = 1;
    private static final int ORDER_TYPE_IAM_SALLER = 2;
    public OrderListViewAdapter(MyOrderActivity ctx, int textViewResourceId, LinkedList<OrderVO> list) {
        // The superclass gets the layout and list, but getCount and getItem are overridden to use
        // mList; textViewResourceId is not used.
        super(ctx, R.layout.order_item, list);
        this.parent = ctx;

        mList = new LinkedList<OrderVO>();
        mList.addAll(list);
        // Read once here, so a later change to App.accountVO is not seen by this adapter.
        accountid = App.accountVO.getUid();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Each element is pushed to the front in turn, so the batch ends up reversed: adding [a, b] to
     * [x] gives [b, a, x]. No refresh is triggered here.
     */
    public void addToFirst(LinkedList<OrderVO> l) {
        for (OrderVO vo : l) {
            mList.addFirst(vo);
        }
    }

    /**
     * Drops the current last element before appending the batch; LinkedList.removeLast throws
     * NoSuchElementException if mList is empty. No refresh is triggered here.
     */
    public void addToLast(LinkedList<OrderVO> l) {
        mList.removeLast();
        for (OrderVO vo : l) {
            mList.addLast(vo);
        }
    }

    public void updateList(LinkedList<OrderVO> list) {
        // Removing every element contained in the list itself empties it.
        mList.removeAll(mList);
        mList.addAll(list);
        // Re-enables end-of-list loading now that new data has arrived.
        canUpdate = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public OrderVO getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final OrderVO vo = getItem(position);
        ViewHolder viewHolder;
        // Only a freshly inflated row gets its views looked up and its click listeners attached; a
        // recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.order_item, null);
            viewHolder.orderpdcLogoIV = (ImageView) convertView.findViewById(R.id.pdcLogoIV);
            viewHolder.officalLogoIV = (ImageView) convertView.findViewById(R.id.officalLogoIV);
            viewHolder.dealStatusTV = (TextView) convertView.findViewById(R.id.dealStatusTV);
            viewHolder.productNameTV = (TextView) convertView.findViewById(R.id.productNameTV);
            viewHolder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
            viewHolder.productSpecTV = (TextView) convertView.findViewById(R.id.productSpecTV);
            viewHolder.productOlderTV = (TextView) convertView.findViewById(R.id.productOlderTV);
            viewHolder.productSafeTV = (TextView) convertView.findViewById(R.id.productSafeTV);
            viewHolder.deleteOrderButton = (Button) convertView.findViewById(R.id.deleteOrderButton);
            viewHolder.formButton = (Button) convertView.findViewById(R.id.formBotton);
            viewHolder.redDot = (ImageView) convertView.findViewById(R.id.my_reddot_iv);
            viewHolder.buyOrSellTV = (TextView) convertView.findViewById(R.id.buyOrSellTV);

            convertView.setTag(viewHolder);
            // Listeners capture the holder, not vo, so at click time they read holder.vo and
            // holder.orderType, which describe the order last bound to this recycled row.
            final ViewHolder holder = viewHolder;
            viewHolder.deleteOrderButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Confirming closes the dialog, then asks the activity to cancel this row's
                    // order; the completion callback does nothing.
                    parent.createConfirmDialog("确定取消订单吗？", "确定", new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            parent.closeConfirmDialog();
                            parent.orderCancel(holder.vo.getId(), new Runnable() {
                                @Override
                                public void run() {

                                }
                            });

                        }
                    }, "取消");
                }
            });

            viewHolder.formButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Uses the role set by the last buyerOrSeller call. For a buyer, unpaid or
                    // paying opens the order details, undelivered does nothing, and delivered or
                    // finished shows express info; other statuses and role -1 do nothing.
                    if (holder.orderType == ORDER_TYPE_IAM_BUYER) {
                        switch (holder.vo.getStatus()) {
                            case Global.ORDER_STATUS_NO_PAY: //  待付款
                            case Global.ORDER_STATUS_PAYING: //  待付款
                                parent.getOrderDetails(holder.vo.getId());
                                break;
                            case Global.ORDER_STATUS_UNDELIVER:
                                break;
                            case Global.ORDER_STATUS_DELIVER:
                            case Global.ORDER_STATUS_FINISHED:
                                parent.getExpressInfo(holder.vo);
                                break;
                        }
                    } else  if (holder.orderType == ORDER_TYPE_IAM_SALLER) {
                        // Seller actions match the buyer's except that an undelivered order also
                        // opens the order details.
                        switch (holder.vo.getStatus()) {
                            case Global.ORDER_STATUS_NO_PAY: //  待付款
                            case Global.ORDER_STATUS_PAYING: //  待付款
                                parent.getOrderDetails(holder.vo.getId());
                                break;
                            case Global.ORDER_STATUS_UNDELIVER:
                                parent.getOrderDetails(holder.vo.getId());
                                break;
                            case Global.ORDER_STATUS_DELIVER:
                            case Global.ORDER_STATUS_FINISHED:
                                parent.getExpressInfo(holder.vo);
                                break;
                        }
                    }
                }
            });
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Must be set before buyerOrSeller below, which reads vo, and before any click on this
        // row.
        viewHolder.vo = vo;

        viewHolder.productNameTV.setText(vo.getType());
        // Capacity and colour joined by one space.
        viewHolder.productSpecTV.setText(vo.getCapacity() + " " + vo.getColor());
        viewHolder.priceTV.setText(vo.getAmount());
        viewHolder.productOlderTV.setText(vo.getNew_pct());

        // Only inspection == 1 shows the logo; INVISIBLE keeps its space in the layout.
        if(vo.getInspection() == 1){
            viewHolder.officalLogoIV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.officalLogoIV.setVisibility(View.INVISIBLE);
        }

         // Sets orderType, the role label, the status text and button visibility for this order.
         viewHolder.buyerOrSeller(accountid);

        // Red dot shown only for a positive getRd value.
        if (vo.getRd()  > 0  ) {
            viewHolder.redDot.setVisibility(View.VISIBLE);
        }else{
            viewHolder.redDot.setVisibility(View.INVISIBLE);
        }
        if(vo.getWarranty() > 0){
            viewHolder.productSafeTV.setVisibility(View.VISIBLE);
        }else{
            // GONE collapses the warranty label so it takes no space.
            viewHolder.productSafeTV.setVisibility(View.GONE);
        }
        // A null or empty picture falls back to a default drawable; otherwise the URL loads with a
        // placeholder, scaled to fit the ImageView.
        if (vo.getPic() == null || "".equals(vo.getPic())) {
            Picasso.with(parent).load(R.drawable.detail_user_deflogo).fit().centerInside().into(viewHolder.orderpdcLogoIV);
        } else {
            Picasso.with(parent).load(vo.getPic()).placeholder(R.drawable.image_placeholder).fit().centerInside().into(viewHolder.orderpdcLogoIV);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
        // Position indexes mList directly, the same list getItem uses.
        OrderVO vo = mList.get(position);
        //进入订单详情
        parent.getOrderDetails(vo.getId());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first 10, visible 5, total 15 gives lastItem 15, equal to total, so loading is
        // requested; an empty list (0 + 0 == 0) also matches.
        int lastItem = firstVisibleItem + visibleItemCount ;
        if( lastItem == totalItemCount) {
            if(canUpdate) {
                // Cleared before the request so the repeated onScroll calls while still at the end
                // do not send more requests.
                canUpdate = false;
                Log.e(TAG, "*** ListView scroll to end item: lastItem: " + lastItem +", total: " + totalItemCount);
                parent.getOrderItems();
            }
        }
    }

    /**
     * Non-static inner class so it can reach parent for resources and the role constants.
     */
    private class ViewHolder {
        ImageView orderpdcLogoIV;
        ImageView officalLogoIV;
        TextView dealStatusTV;
        TextView productNameTV;
        TextView priceTV;
        TextView productSpecTV;
        TextView productOlderTV,productSafeTV,buyOrSellTV;
        Button deleteOrderButton,formButton;
        ImageView redDot;
        OrderVO vo;
        int orderType = -1;
        public void buyerOrSeller(int account_id){
            // Buyer is checked first, so if both ids match the account the role is buyer.
            if (vo.getBuyerId() == account_id) {
                orderType = ORDER_TYPE_IAM_BUYER;
                buyOrSellTV.setText("我是买家");
                buyOrSellTV.setTextColor(parent.getResources().getColor(R.color.green_word));
            }
            else if (vo.getSellerId()== account_id){
                orderType = ORDER_TYPE_IAM_SALLER;
                buyOrSellTV.setText("我是卖家");
                buyOrSellTV.setTextColor(parent.getResources().getColor(R.color.orange_word));
            }
            else {
                // Neither role: the labels are cleared, both buttons are hidden and no status
                // switch below runs.
                orderType = -1;
                buyOrSellTV.setText("");
                dealStatusTV.setText("");
                deleteOrderButton.setVisibility(View.GONE);
                formButton.setVisibility(View.GONE);
            }

            // Every branch sets both buttons' visibility so a recycled row never keeps a previous
            // order's buttons; only unpaid and paying show the delete button.
            if (orderType == ORDER_TYPE_IAM_BUYER) {
                switch (vo.getStatus()) {
                    case Global.ORDER_STATUS_NO_PAY: //  待付款
                    case Global.ORDER_STATUS_PAYING: //  待付款
                        dealStatusTV.setText("待付款");
                        deleteOrderButton.setVisibility(View.VISIBLE);
                        formButton.setText("去付款");
                        formButton.setVisibility(View.VISIBLE);
                        break;
                    case Global.ORDER_STATUS_UNDELIVER: // 待发货
                        dealStatusTV.setText("待发货");
                        deleteOrderButton.setVisibility(View.GONE);
                        formButton.setText("物流信息");
                        formButton.setVisibility(View.GONE);
                        break;
                    case Global.ORDER_STATUS_DELIVER: // 待收货
                        dealStatusTV.setText("待收货");
                        deleteOrderButton.setVisibility(View.GONE);
                        formButton.setText("物流信息");
                        formButton.setVisibility(View.VISIBLE);
                        break;
                    case Global.ORDER_STATUS_FINISHED: // 交易完成
                        dealStatusTV.setText("交易完成");
                        deleteOrderButton.setVisibility(View.GONE);
                        formButton.setText("物流信息");
                        formButton.setVisibility(View.VISIBLE);
                        break;
                    case Global.ORDER_STATUS_CANCEL: //交易取消
                        dealStatusTV.setText("交易取消");
                        deleteOrderButton.setVisibility(View.GONE);
                        formButton.setText("物流信息");
                        formButton.setVisibility(View.GONE);
                        break;
                    default:
                        dealStatusTV.setText("status=9");
                        deleteOrderButton.setVisibility(View.GONE);
                        formButton.setVisibility(View.GONE);
                        break;
                }
            } else if (orderType == ORDER_TYPE_IAM_SALLER) {
                // A seller never gets the delete button.
                deleteOrderButton.setVisibility(View.GONE);
                switch (vo.getStatus()) {
                    case Global.ORDER_STATUS_NO_PAY: // 待付款
                    case Global.ORDER_STATUS_PAYING: // 待付款
                        dealStatusTV.setText("待付款");
                        formButton.setVisibility(View.GONE);
                        break;
                    case Global.ORDER_STATUS_UNDELIVER: // 待发货
                        dealStatusTV.setText("待发货");
                        formButton.setText("发货");
                        formButton.setVisibility(View.VISIBLE);
                        break;
                    case Global.ORDER_STATUS_DELIVER: // 待收货
                        dealStatusTV.setText("待收货");
                        formButton.setText("物流信息");
                        formButton.setVisibility(View.VISIBLE);
                        break;
                    case Global.ORDER_STATUS_FINISHED: // 交易完成
                        dealStatusTV.setText("交易完成");
                        formButton.setText("物流信息");
                        formButton.setVisibility(View.VISIBLE);
                        break;
                    case Global.ORDER_STATUS_CANCEL: //交易取消
                        dealStatusTV.setText("交易取消");
                        formButton.setText("物流信息");
                        formButton.setVisibility(View.GONE);
                        break;
                    // Any status not listed hides the form button.
                    default:
                        dealStatusTV.setText("交易取消中");
                        formButton.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }


}
