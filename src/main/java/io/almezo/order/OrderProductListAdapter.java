/*
 * Binds a list of order products to RecyclerView rows, each showing the name (with "/unit"
 * appended when a unit is set), the quantity as "x" plus the count, and the price with a "元"
 * suffix. The adapter keeps the caller's list object, so changes to it appear only after the
 * caller notifies the adapter. Each row click goes through the holder to the listener, which the
 * holder captures when it is created, so setItemClickListener must be called before rows are first
 * laid out.
 */
package io.almezo.order;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.OrderProduct;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderProductListAdapter extends RecyclerView.Adapter<OrderProductListAdapter.MyViewHolder> {

    private Context context;
    /**
     * Held by reference: getItemCount and onBindViewHolder read the caller's list directly.
     */
    private ArrayList<OrderProduct> mList;
    private SimpleDateFormat sdf;
    private ItemClickListener mItemClickListener;
    /**
     * At least one integer digit and one or two decimals, e.g. 7 becomes "7.0" and 2.456 becomes
     * "2.46".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    public OrderProductListAdapter(Context mContext, ArrayList<OrderProduct> list) {
        context = mContext;
        mList = list;
        sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_order_product_text, parent, false);
        // The listener is copied into the holder here, so a listener set later never reaches
        // holders that already exist.
        return new MyViewHolder(view, mItemClickListener);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final OrderProduct op = mList.get(position);
        if (null != op) {
            // e.g. name "Milk" with unit "bottle" shows "Milk/bottle"; a null or empty unit shows
            // just "Milk".
            if (TextUtils.isEmpty(op.unit)) {
                holder.mProductName.setText(op.productName);
            } else {
                holder.mProductName.setText(op.productName + "/" + op.unit);
            }
            // e.g. num 3 shows "x3".
            holder.mProductCount.setText("x" + op.num);
            // Shows the entry's price field with a "元" suffix, e.g. 12.5 becomes "12.5元".
            holder.mTotalPrice.setText((priceFormat.format(op.price) + "元"));
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ItemClickListener mListener;
        public TextView mProductName;
        public TextView mProductCount;
        public TextView mTotalPrice;

        public MyViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            mListener = listener;
            itemView.setOnClickListener(this);
            mProductName = itemView.findViewById(R.id.product_name);
            mProductCount = itemView.findViewById(R.id.product_count);
            mTotalPrice = itemView.findViewById(R.id.product_price);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition is read at click time, so the index matches the adapter's
                // current data, not the position at bind time.
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
