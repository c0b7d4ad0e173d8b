/*
 * Fills one list row for a shop with its name, order count and logo. Taps on the shop area go to
 * the shared ItemClickListener with the row's adapter position.
 */
package io.almezo.search.viewholders;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Shop;
import io.almezo.search.R;

public class SearchShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public static final String TAG = "SearchShopViewHolder";
    private ItemClickListener mListener;

    public View mShopItem;
    public ImageView mShopImage;
    public TextView mShopName;
    public TextView mOrderCount;

    public SearchShopViewHolder(View itemView, ItemClickListener listener)
    {
        super(itemView);
        mListener = listener;

        mShopItem = itemView.findViewById(R.id.shop_item);
        mShopImage = itemView.findViewById(R.id.shop_image);
        mShopName = itemView.findViewById(R.id.shop_name);
        mOrderCount = itemView.findViewById(R.id.order_count);

        mShopItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (mListener != null)
        {
            // getAdapterPosition is read at tap time, so the listener gets the row's current place
            // in the adapter rather than the place it had when it was bound.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * A null shop leaves every view as it was; otherwise the order count is shown after a fixed
     * label.
     */
    public void bind(Context context, Shop shop)
    {
        // bind data
        if (shop != null)
        {
            mShopName.setText(shop.name);
            mOrderCount.setText("订单量：" + shop.orderCount);

            if (shop.logoAsset != null)
            {
                String logoImageUrl = shop.logoAsset.remoteUrl;

                // ALL keeps both the downloaded original and the resized result in Glide's disk
                // cache, so binding the same logo again needs no new download.
                Glide.with(context)
                        .load(shop.logoAsset.remoteUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mShopImage);

            }
            else
            {
                // Without a logo asset, a bundled gray logo is also loaded through Glide, which
                // replaces any request still pending for this recycled view.
                Glide.with(context)
                        .load(R.drawable.qm_logo_gray)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mShopImage);
            }
        }

    }
}
