/*
 * Holds the views of one product row in a RecyclerView. The constructor looks up the image, name,
 * prices, sales count, quantity and the add and remove buttons, and strikes through the original
 * price. Clicks on the row, the add button and the remove button all go to one ItemClickListener,
 * which receives the clicked view and the holder's position and must tell the three apart by the
 * view.
 */
package io.almezo.order.adapter;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.order.R;

public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ItemClickListener mListener;

    public TextView product_name;
    public TextView product_price;
    public TextView original_price;
    public TextView sellNum;
    public TextView count;
    public View add;
    public View remove;
    public ImageView product_image;
    public View shelfItem;

    public ProductViewHolder(View itemView,ItemClickListener listener) {
        super(itemView);
        this.mListener=listener;
        product_image = itemView.findViewById(R.id.commodity_image);
        product_name = itemView.findViewById(R.id.commodity_name_tv);
        product_price = itemView.findViewById(R.id.commodity_price_tv);
        original_price = itemView.findViewById(R.id.origin_price_tv);
        count = itemView.findViewById(R.id.product_count);
        sellNum = itemView.findViewById(R.id.commodity_sell_num);
        add = itemView.findViewById(R.id.action_add);
        remove = itemView.findViewById(R.id.action_remove);
        // The strike-through flag is added with a bitwise OR, so paint flags already set stay on.
        original_price.setPaintFlags(original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        shelfItem = itemView.findViewById(R.id.commodity_item);
        // All three views share this holder as their click listener.
        shelfItem.setOnClickListener(this);
        add.setOnClickListener(this);
        remove.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // With a null listener clicks do nothing; getPosition gives the holder's position at the
        // time of the click.
        if (mListener != null)
            mListener.onItemClick(view,getPosition());
    }
}
