package io.almezo.shop.market;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.shop.R;

/**
 * One product row of OrderBasketAdapter: name, price, and the remove / count / add controls, which
 * report to the listener with the adapter position.
 */
public class BasketProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View remove, add;
    public TextView count, product_name, product_price;
    private ItemClickListener mItemClickListener;

    public BasketProductViewHolder(View view, ItemClickListener itemClickListener) {
        super(view);
        mItemClickListener = itemClickListener;
        remove = view.findViewById(R.id.remove);
        add = view.findViewById(R.id.add);
        count = (TextView) view.findViewById(R.id.count);
        product_name = (TextView) view.findViewById(R.id.product_name);
        product_price = (TextView) view.findViewById(R.id.product_price);
        remove.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) mItemClickListener.onItemClick(v, getAdapterPosition());
    }
}
