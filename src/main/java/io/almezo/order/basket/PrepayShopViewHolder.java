/*
 * Shows a shop's name and logo in a checkout header row and forwards header taps with the adapter
 * position. The logo is loaded through Glide with both memory and disk caching turned off. When
 * the shop has no logo, a grey drawable is loaded through Glide instead.
 */
package io.almezo.order.basket;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.AppState;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Shop;
import io.almezo.order.R;

public class PrepayShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    private View mItem;
    private TextView mShopName;
    private ImageView mShopImg;


    private ItemClickListener mItemClickListener;

    public PrepayShopViewHolder(View v, ItemClickListener l) {
        super(v);
        this.mItemClickListener = l;

        mItem = v.findViewById(R.id.shop_header);
        mShopName = v.findViewById(R.id.shop_name);
        mShopImg = v.findViewById(R.id.shop_img);

        mItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(view, getAdapterPosition());
        }

    }

    public void Bind(Shop shop, Context context) {

        // A null shop leaves the previous contents in place.
        if (shop == null) return;

        mShopName.setText(shop.name);

        // The logo URL gets the AppState.PICTURE_SMALL suffix before loading.
        if (shop.logo != null) {
            Glide.with(context).
                    load(shop.logo + AppState.PICTURE_SMALL).
                    skipMemoryCache(true).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    into(mShopImg);
        } else {
            // The placeholder goes through Glide as well, so it replaces any earlier request still
            // bound to this ImageView.
            Glide.with(context).
                    load(Integer.valueOf(R.drawable.qm_logo_gray)).
                    skipMemoryCache(true).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    into(mShopImg);
        }
    }


}
