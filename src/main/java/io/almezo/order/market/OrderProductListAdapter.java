/*
 * Lists the products in an order, showing each one's picture, name, quantity, price and optional
 * SKU name. Taps on a row go through MyViewHolder, which passes the view and adapter position on
 * to the ItemClickListener. That listener is the one held when the holder was created.
 */
package io.almezo.order.market;

import android.content.Context;
import android.text.TextUtils;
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
import io.almezo.models.OrderProduct;
import io.almezo.order.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderProductListAdapter extends RecyclerView.Adapter<io.almezo.order.market.OrderProductListAdapter.MyViewHolder> {
    /**
     * Always shows at least one decimal digit and at most two. For example, 3 formats as "3.0" and
     * 7.25 as "7.25".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private Context context;
    private ArrayList<OrderProduct> mList;
    private SimpleDateFormat sdf;

    private ItemClickListener mItemClickListener;

    public OrderProductListAdapter(Context context, ArrayList<OrderProduct> list) {
        this.context = context;
        this.mList = list;
        this.sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_product2, parent, false);
        // The holder keeps the listener it is given here. setItemClickListener must therefore be
        // called before any holders are created, or those holders keep a null listener and ignore
        // taps.
        return new MyViewHolder(view, mItemClickListener);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mProductName;
        public TextView mProductCount;
        public TextView mProductPrice;
        public ImageView mProductImg;
        public View mItem;
        public ItemClickListener mListener;
        private TextView mSkuName;

        public MyViewHolder(View view, ItemClickListener listener) {
            super(view);
            mListener = listener;
            mProductName = view.findViewById(R.id.product_name2);
            mProductCount = view.findViewById(R.id.product_count2);
            mProductPrice = view.findViewById(R.id.product_price2);
            mProductImg = view.findViewById(R.id.product_img2);
            mItem = view.findViewById(R.id.product_item2);
            mSkuName = view.findViewById(R.id.sku_name);
            // Only the product_item2 view, when the layout has one, reacts to taps.
            if (mItem != null) {
                mItem.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the holder is
                // not bound to a position, and it is passed on unchanged.
                mListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final OrderProduct pitem = mList.get(position);
        // A null entry is skipped, and its holder is not rebound.
        if (pitem == null) return;
        // A product picture is loaded with AppState.PICTURE_SMALL appended to its URL, bypassing
        // both the memory and disk caches. Without a picture, a gray logo drawable is loaded with
        // full disk caching instead.
        if (pitem.product != null && !TextUtils.isEmpty(pitem.product.mainPicture)) {
            Glide.with(context)
                    .load(pitem.product.mainPicture + AppState.PICTURE_SMALL)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.mProductImg);
        } else {
            Glide.with(context)
                    .load(R.drawable.qm_logo_gray)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mProductImg);
        }
        holder.mProductName.setText(pitem.productName);
        // The quantity is shown with an x prefix, so 2 appears as "x2".
        holder.mProductCount.setText("x" + pitem.num);
        holder.mProductPrice.setText(priceFormat.format(pitem.price) + "元");
        // Only null hides the SKU line, so an empty SKU name still shows "()".
        if (pitem.skuName != null) {
            holder.mSkuName.setText("(" + pitem.skuName + ")");
            holder.mSkuName.setVisibility(View.VISIBLE);
        } else {
            // The SKU line is hidden explicitly, because a recycled holder may still have it
            // visible from an earlier product.
            holder.mSkuName.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
