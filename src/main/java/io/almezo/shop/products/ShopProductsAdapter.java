/*
 * Adapter with a nested holder for a product list that shows a picture, name and price. The
 * holder's constructor finds the views, sets strike-through on the original-price text and
 * registers the commodity_item view for clicks. onBindViewHolder fills a row with one of three
 * price layouts: a range, a price with a struck original, or a plain price. The click listener is
 * copied into each holder when the holder is created.
 */
package io.almezo.shop.products;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.AppState;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.shop.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShopProductsAdapter extends RecyclerView.Adapter<ShopProductsAdapter.CommViewHolder> {
    /**
     * Public and used by reference. Both getItemCount and onBindViewHolder read it directly, so
     * any change needs a notify call.
     */
    public ArrayList<Product> commodities;


    /**
     * Read only in onCreateViewHolder, so it must be set before the first rows are created.
     */
    public ItemClickListener mItemClickListener;

    private Context context;
    /**
     * One or two decimals: 7 gives "7.0" and 2.5 gives "2.5".
     */
    private DecimalFormat df = new DecimalFormat("##0.0#");

    public ShopProductsAdapter(ArrayList<Product> commodities, Context context) {
        this.commodities = commodities;
        this.context = context;
    }


    @Override
    public CommViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.item_show_commodity, parent, false);
        return new CommViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(CommViewHolder holder, int position) {
        Product commodity = commodities.get(position);
        if (commodity.mainPicture != null) {
            // Both caches are skipped, so each bind fetches the picture again.
            Glide.with(context).load(commodity.mainPicture + AppState.PICTURE_SMALL).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.commodity_image);

        } else {
            // Cancels any earlier load into this reused image before emptying it.
            Glide.clear(holder.commodity_image);
            holder.commodity_image.setImageDrawable(null);
        }
        holder.commodity_name.setText(String.valueOf(commodity.name));


        // The range is checked first, so a product with both maxPrice and originPrice shows only
        // the range and hides the original price.
        if (commodity.maxPrice > 0) {
            holder.original_price.setVisibility(View.GONE);
            holder.commodity_price.setText(df.format(commodity.price) + " ~ " + df.format(commodity.maxPrice) + " 元");
        }
        else if(commodity.originPrice > 0){
            // For example, price 8 with originPrice 12 shows "8.0 元" next to a struck-through
            // "12.0 €".
            holder.commodity_price.setText(df.format(commodity.price) + " 元");
            holder.original_price.setVisibility(View.VISIBLE);
            holder.original_price.setText(df.format(commodity.originPrice) + " 元");
        }
        else{
            // The price is printed even when it is zero, as "0.0 元".
            holder.commodity_price.setText(df.format(commodity.price) + " 元");
            holder.original_price.setVisibility(View.GONE);

        }


    }

    @Override
    public int getItemCount() {
        return commodities.size();
    }

    class CommViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View shelfItem;

        private TextView commodity_name, commodity_price, original_price;
        private ImageView commodity_image;
        public ItemClickListener mListener;

        public CommViewHolder(View view, ItemClickListener listener) {
            super(view);
            mListener = listener;
            commodity_image = view.findViewById(R.id.commodity_image);
            commodity_name = view.findViewById(R.id.commodity_name_tv);
            commodity_price = view.findViewById(R.id.commodity_price_tv);
            original_price = view.findViewById(R.id.origin_price_tv);
            // The flag is set once per holder, so every reuse keeps the strike-through and binds
            // only switch its visibility.
            original_price.setPaintFlags(original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            shelfItem = view.findViewById(R.id.commodity_item);
            shelfItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    public void SetItemClickListener(ItemClickListener mListener) {
        this.mItemClickListener = mListener;
    }

}
