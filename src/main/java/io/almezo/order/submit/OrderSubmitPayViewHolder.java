package io.almezo.order.submit;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import io.almezo.common.ItemClickListener;

/**
 * Payment row of the submit screen (item_order_submit_pay): the order is paid with Alipay.
 */
public class OrderSubmitPayViewHolder extends RecyclerView.ViewHolder {
    private ItemClickListener mListener;

    public OrderSubmitPayViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
    }
}
