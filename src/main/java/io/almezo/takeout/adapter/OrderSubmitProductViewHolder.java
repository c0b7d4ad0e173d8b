/*
 * Displays one product row of an order with its name, quantity and unit price, and reports taps on
 * its decrease and increase controls to an ItemClickListener together with the row's adapter
 * position. The caller supplies the count to bind, so the quantity shown is whatever it passes
 * rather than anything stored in the holder.
 */
package io.almezo.takeout.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.takeout.R;

import java.text.DecimalFormat;

public class OrderSubmitProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ItemClickListener mListener;
    public TextView order_product_name;
    public ImageView order_product_count_cut_down;
    public TextView order_product_count;
    public View order_product_count_cut_up;
    public TextView order_product_price;
    public ImageView order_product_countnumber;

    public OrderSubmitProductViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        order_product_name = itemView.findViewById(R.id.order_product_name);
        order_product_count_cut_down = itemView.findViewById(R.id.order_product_count_cut_down);
        order_product_count = itemView.findViewById(R.id.order_product_count);
        order_product_count_cut_up = itemView.findViewById(R.id.order_product_count_cut_up);
        order_product_price = itemView.findViewById(R.id.order_product_price);
        order_product_count_cut_down.setOnClickListener(this);
        // Both controls share this handler, so the listener tells them apart by the View it
        // receives.
        order_product_count_cut_up.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    //价格格式，小数点后保留一到两位
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    public void bind(Context context, Product product, int count) {
        order_product_name.setText(product.name);
        // Concatenating to a String keeps TextView from treating the int as a resource id.
        order_product_count.setText(""+count);
        // A positive maxPrice takes priority over price, and zero or negative falls back to price.
        // With the pattern above, 12 prints as 12.0 and 3.456 as 3.46.
        if (product.maxPrice > 0) {
            order_product_price.setText(priceFormat.format(product.maxPrice) + " 元");
        } else {
            order_product_price.setText(priceFormat.format(product.price) + " 元");
        }
    }
}
