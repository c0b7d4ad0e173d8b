/*
 * Holds the single title TextView of a section header row, and bind writes the given text into it.
 */
package io.almezo.order.shared;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.order.R;

/**
 * Section title row of the order screens (item_order_section_header, item_takeorder_section_header).
 */
public class OrderDetailSectionHeaderViewHolder extends RecyclerView.ViewHolder {
    private ItemClickListener mListener;
    public TextView section_title;

    public OrderDetailSectionHeaderViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        section_title = itemView.findViewById(R.id.section_title);
    }

    /**
     * The text is set again on every bind, so a recycled header shows the current title rather
     * than an old one.
     */
    public void bind(String title) {
        section_title.setText(title);
    }
}
