/*
 * A RecyclerView header row for one shop in the basket. It shows the shop name and a selectable
 * checkbox that mirrors the shop's isSelect flag. Clicks on the header and on the checkbox both go
 * to one optional listener with the adapter position.
 */
package io.almezo.takeout.basket;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Shop;
import io.almezo.takeout.R;

public class BasketShopViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener{
    private View mItem, mSelectBtn;
    private ItemClickListener mItemClickListener;
    private TextView mShopName;

    public BasketShopViewHolder(@NonNull View itemView, ItemClickListener itemClickListener) {
        super(itemView);
        this.mItemClickListener = itemClickListener;
        mItem = itemView.findViewById(R.id.shop_header);
        mSelectBtn = itemView.findViewById(R.id.shop_checbox);
        mShopName = itemView.findViewById(R.id.shop_name);
        mItem.setOnClickListener(this);
        // Both views share one handler, so the listener tells them apart by the clicked view's id.
        mSelectBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) mItemClickListener.onItemClick(v, getAdapterPosition());
    }

    public void Bind(Shop shop, Context context) {
        // A null shop leaves the recycled row's previous name and selection in place.
        if (shop == null) return;

        if (shop.isSelect) {
            mSelectBtn.setSelected(true);
        } else {
            mSelectBtn.setSelected(false);
        }

        mShopName.setText(shop.name);

    }

}
