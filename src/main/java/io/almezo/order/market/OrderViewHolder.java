/*
 * Holds the views of one order row, fills them from an Order in Bind, and reports taps on its
 * action buttons to an ItemClickListener together with the row's adapter position. Each Bind gives
 * the row a fresh product adapter whose item taps start a product-detail intent through the
 * fragment. Which status text and action buttons show is worked out from the order's status string
 * on every bind.
 */
package io.almezo.order.market;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.models.Product;
import io.almezo.order.R;

import java.text.DecimalFormat;

public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView mShopName;
    private TextView mOrderStatusTv;
    private TextView mOrderCreateTime;
    private TextView mReceiver;
    private TextView mPhone;
    private TextView mAddress;
    private TextView mRemark;
    private TextView mOrderPrice;
    private View mActionReviewBtn;
    private View mActionShop;
    private View mLogisticsBtn;
    private View mActionCheckBtn;
    private View mContactBtn;
    private RecyclerView list;

    private static final DecimalFormat priceFormat = new DecimalFormat("##0.##");

    private ItemClickListener mItemClickListener;

    /**
     * Views are looked up once per holder; all five action buttons share this holder as their
     * click listener.
     */
    public OrderViewHolder(Context context ,View view, ItemClickListener listener){
        super(view);
        mItemClickListener=listener;
        mShopName=view.findViewById(R.id.shop_name);
        /*ORDER_STATUS_TV*/
        mOrderStatusTv = view.findViewById(R.id.order_status_tv);



        mOrderCreateTime = view.findViewById(R.id.create_time_tv);
        mReceiver = view.findViewById(R.id.receiver_tv);
        mPhone = view.findViewById(R.id.phone_tv);
        mAddress = view.findViewById(R.id.address_tv);
        mRemark = view.findViewById(R.id.remark_tv);

        mOrderPrice = view.findViewById(R.id.order_price);

        mActionReviewBtn = view.findViewById(R.id.action_remark);
        mActionShop = view.findViewById(R.id.action_shop);
        mLogisticsBtn = view.findViewById(R.id.action_logistics);
        mActionCheckBtn = view.findViewById(R.id.action_check);
        mContactBtn = view.findViewById(R.id.commodity_details_tv);

        /*---------订单商品清单--------*/
        list = view.findViewById(R.id.product_list);

        list.setHasFixedSize(true);
        //清除滑动监听
        list.clearOnScrollListeners();
        // The nested product list gets its own LinearLayoutManager; it is set once here while the
        // adapter changes on each bind.
        list.setLayoutManager(new LinearLayoutManager(context));
        /*-------------监听器------------*/
        mActionReviewBtn.setOnClickListener(this);
        mActionCheckBtn.setOnClickListener(this);
        mActionShop.setOnClickListener(this);
        mLogisticsBtn.setOnClickListener(this);
        mContactBtn.setOnClickListener(this);

    }
    @Override
    public void onClick(View view) {
        // The listener is null if the adapter had none when this holder was made; taps are then
        // ignored.
        if (mItemClickListener != null) {
            // 注意这里使用getAdapterPosition()方法来
            // 获取当前的位置索引
            mItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
    /**
     * Holders are recycled, so each visibility is set both ways: the review and check buttons are
     * hidden and the status text cleared before the status checks turn them on again.
     */
    public void Bind(final Order order, Context context, final BaseFragment fragment) {
        if (order == null) {
            return;
        }
        if (order.isShowLogistics) {
            mLogisticsBtn.setVisibility(View.VISIBLE);
        } else {
            mLogisticsBtn.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.remark)) {
            mRemark.setVisibility(View.VISIBLE);
            mRemark.setText("备注：" + order.remark);
        } else {
            mRemark.setVisibility(View.GONE);
        }

        // A new adapter over the order's product items is made on every bind; order.orderProducts
        // must not be null.
        OrderProductListAdapter productAdapter = new OrderProductListAdapter(context, order.orderProducts.items);
        productAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent("io.almezo.order.product.detail");
                // The position indexes the same item list given to the adapter; a null product
                // starts nothing.
                Product product = order.orderProducts.items.get(position).product;
                if (product == null) {
                    return;
                }
                // FromOrder is true only for products whose type is "NewUser"; productType must
                // not be null here.
                boolean fromOrder = product != null && product.productType.equals("NewUser");
                intent.putExtra("ProductID", product.apiID);
                intent.putExtra("FromOrder", fromOrder);
                fragment.startIntent(intent);
            }
        });
        list.setAdapter(productAdapter);

        if (order.shop != null){
            mShopName.setText(order.shop.name);
        }
        // The "##0.##" pattern keeps at most two decimals and drops trailing zeros: 12.0 prints as
        // "12", 12.5 as "12.5", 3.456 as "3.46".
        mOrderPrice.setText(priceFormat.format(order.price) + "元");
        mOrderCreateTime.setText("下单：" + order.createTime);
        mReceiver.setText("收货人：" + order.receiver);
        // Concatenating with an empty string turns any telephone value into text for setText.
        mPhone.setText("" + order.telephone);
        mAddress.setText("收货地址：" + order.address);

        mActionReviewBtn.setVisibility(View.GONE);
        mActionCheckBtn.setVisibility(View.GONE);
        mOrderStatusTv.setText("");

        // Pay, Confirm, Refunding and RefundFinish each set a label; Confirm also shows the review
        // button; Ship shows only the check button and leaves the label empty, as does any other
        // status. order.status must not be null.
        if (order.status.equals("Pay")) {
            mOrderStatusTv.setText("配送中");
        }
        if (order.status.equals("Confirm")) {
            mOrderStatusTv.setText("已配送");
            mActionReviewBtn.setVisibility(View.VISIBLE);
        }
        if (order.status.equals("Ship")) {
            mActionCheckBtn.setVisibility(View.VISIBLE);
        }
        if (order.status.equals("Refunding")) {
            mOrderStatusTv.setText("退款中");
        }
        if (order.status.equals("RefundFinish")) {
            mOrderStatusTv.setText("已退款");
        }
    }
}
