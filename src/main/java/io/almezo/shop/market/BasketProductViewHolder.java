/*
 * Holds the views of one basket row, which the adapter fills through the public fields. Only add
 * and remove are clickable here, and both go to one listener with the row's adapter position.
 */
package io.almezo.shop.market;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.shop.R;

/**
 * Basket panel row of OrderBasketAdapter (item_order_basket_product): name, price, count and the
 * add/remove buttons (action_basket_add, action_basket_remove), which report to the listener.
 */
public class BasketProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Fixed at construction. When it is null, taps on add and remove do nothing.
     */
    private ItemClickListener mListener;
    public TextView product_name;
    public TextView product_price;
    public TextView count;
    public View add;
    public View remove;

    public BasketProductViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        product_name = itemView.findViewById(R.id.product_name);
        product_price = itemView.findViewById(R.id.product_price);
        count = itemView.findViewById(R.id.count);
        add = itemView.findViewById(R.id.action_basket_add);
        remove = itemView.findViewById(R.id.action_basket_remove);
        add.setOnClickListener(this);
        remove.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The position is read at tap time, so it follows moves of the row and can be
            // RecyclerView.NO_POSITION while the row is being removed.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
