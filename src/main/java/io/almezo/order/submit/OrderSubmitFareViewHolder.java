/*
 * Binds the self-pickup toggle of the submit screen's delivery row to an order, and reports each
 * tap on it to the listener together with the row's adapter position.
 */
package io.almezo.order.submit;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ToggleButton;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.order.R;

/**
 * Delivery row of the submit screen: the self-pickup toggle (toggle_get), reported to the listener.
 */
public class OrderSubmitFareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ItemClickListener mListener;
    public ToggleButton toggle_get;

    public OrderSubmitFareViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        toggle_get = itemView.findViewById(R.id.toggle_get);
        toggle_get.setOnClickListener(this);
    }

    public void bind(Context context, Order order) {
        // Shows order.isSelfTake. The holder never writes the new toggle state back to the order
        // itself.
        toggle_get.setChecked(order.isSelfTake);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a tap only flips the toggle.
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
