/*
 * Draws one SKU item: its name, and an enabled or selected state that follows stock. Taps on the
 * item are forwarded with the adapter position.
 */
package io.almezo.search.market;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.ProductSku;
import io.almezo.search.R;

public class ProductSkuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ItemClickListener mItemClickListener;
    private TextView mName;
    private View mItem;

    public ProductSkuViewHolder(Context context, @NonNull View itemView, ItemClickListener itemClickListener) {
        super(itemView);
        this.mItemClickListener = itemClickListener;
        mName = itemView.findViewById(R.id.sku_name);
        mItem = itemView.findViewById(R.id.sku_item);
        // Listens on the inner sku_item view, not on the whole row.
        mItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns -1 while the holder is not bound to a position.
        if (null != mItemClickListener)
            mItemClickListener.onItemClick(v, getAdapterPosition());
    }

    public void Bind(ProductSku sku,Context context) {
        if (sku == null)
            return;
        // A null name keeps the text left over from a recycled binding.
        if (sku.name != null) {
            mName.setText(sku.name);
        }
        // An SKU with stock shows its isSelect flag. At zero or below it is disabled and
        // deselected, and a disabled view does not fire click listeners.
        if (sku.num > 0) {
            mItem.setSelected(sku.isSelect);
            mItem.setEnabled(true);
            mName.setEnabled(true);
        } else {
            mItem.setEnabled(false);
            mName.setEnabled(false);
            mItem.setSelected(false);
        }

    }

}
