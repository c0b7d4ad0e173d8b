/*
 * Header row holder that shows a shop's name and logo in the checkout list. Taps on the header are
 * forwarded with the adapter position, but the fragment's onItemClick matches none of their ids.
 */
package io.almezo.order.basket;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Shop;
import io.almezo.order.R;

public class MarketShopSubmitOrderShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private ItemClickListener mItemClickListener;
    private ImageView mShopImg;
    private TextView mShopName;
    private View mItem;
    public MarketShopSubmitOrderShopViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mItemClickListener = listener;
        mItem = itemView.findViewById(R.id.shop_header);
        mShopName =itemView.findViewById(R.id.shop_name);
        mShopImg = itemView.findViewById(R.id.shop_img);
        mItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener!=null)
            mItemClickListener.onItemClick(v,getAdapterPosition());
    }

    public void Bind(Shop shop, Context context) {
        // A null shop leaves the row's previous name and image in place.
        if(shop!=null) {
            mShopName.setText(shop.name);
            if(shop.logoAsset!=null ) {
                // Glide loads the logo from its remote URL, or the gray drawable when the shop has
                // no logo asset, with disk caching in both cases.
                Glide.with(context).load(shop.logoAsset.remoteUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(mShopImg);
            } else {
                Glide.with(context).load(R.drawable.qm_logo_gray).diskCacheStrategy(DiskCacheStrategy.ALL).into(mShopImg);
            }
        }
    }
}
