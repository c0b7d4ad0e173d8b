/*
 * Binds each product of mList to one row layout, with its name, price, picture and the shelf
 * controls. mIsSelling decides which of the online and offline controls is visible. Each holder
 * registers itself on six views and passes every tap, with the current adapter position, to the
 * listener it got when it was created.
 */
package io.almezo.shelf.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.shelf.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The owner's products on one shelf tab. A selling list offers "下架" (offline), the other list
 * "上架" (online); edit, delete and share are on every row. Every control reports to the listener
 * with the adapter position.
 */
public class ShelfProductsAdapter extends RecyclerView.Adapter<ShelfProductsAdapter.ShelfProductViewHolder> {
    /**
     * The pattern keeps one or two decimals: 12 becomes "12.0" and 3.456 becomes "3.46".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private Context mContext;
    private ArrayList<Product> mList;
    private boolean mIsSelling;
    private ItemClickListener mItemClickListener;

    public ShelfProductsAdapter(Context context, ArrayList<Product> list, boolean isSelling) {
        mContext = context;
        mList = list;
        mIsSelling = isSelling;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public ShelfProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_shelf_product, parent, false);
        // The listener is captured when the holder is built. A listener set after rows exist
        // reaches only holders created later.
        return new ShelfProductViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ShelfProductViewHolder holder, int position) {
        Product product = mList.get(position);
        holder.mName.setText(product.name);
        holder.mPrice.setText(priceFormat.format(product.price) + " 元");
        // Exactly one of the online and offline controls is visible on a row.
        holder.mOnline.setVisibility(mIsSelling ? View.GONE : View.VISIBLE);
        holder.mOffline.setVisibility(mIsSelling ? View.VISIBLE : View.GONE);
        if (product.mainPicture != null) {
            Glide.with(mContext).load(product.mainPicture).into(holder.mImage);
        } else {
            // A recycled row may still have a Glide load pending from its earlier product.
            // Clearing it stops that picture from landing over the default one.
            Glide.clear(holder.mImage);
            holder.mImage.setImageResource(R.drawable.img_product_dft);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ShelfProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImage;
        TextView mName, mPrice;
        View mOnline, mOffline;
        ItemClickListener mListener;

        ShelfProductViewHolder(View view, ItemClickListener listener) {
            super(view);
            mListener = listener;
            mImage = view.findViewById(R.id.product_image);
            mName = view.findViewById(R.id.product_name);
            mPrice = view.findViewById(R.id.product_price);
            mOnline = view.findViewById(R.id.shelf_control_online);
            mOffline = view.findViewById(R.id.shelf_control_offline);
            // The hidden one of the online and offline controls is registered as well. The
            // listener must look at v's id to tell the six targets apart.
            int[] ids = {R.id.product_view, R.id.shelf_control_edit, R.id.shelf_control_online,
                    R.id.shelf_control_offline, R.id.shelf_control_delete, R.id.shelf_control_share};
            for (int id : ids) {
                view.findViewById(id).setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when a tap lands while the
            // row is being removed.
            if (mListener != null) mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
