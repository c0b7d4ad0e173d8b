/*
 * Adapter that shows a list of order product lines, one row per OrderProduct. Each row shows the
 * name with an optional "/unit" suffix, an "x" count, and the price followed by "元". A click
 * anywhere on a row is forwarded with its adapter position to the listener that was set when that
 * holder was created.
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

public class QmSendOrderProductListAdapter extends RecyclerView.Adapter<QmSendOrderProductListAdapter.MyViewHolder> {

    /**
     * Holds the row's text views and the listener captured at creation; a later
     * setItemClickListener call does not reach holders that already exist.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ItemClickListener mListener;

        public TextView mProductName;
        public TextView mProductCount;
        public TextView mTotalPrice;

        public MyViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.mListener = listener;
            // The whole row is the click target, so the View passed on is the row itself, not a
            // child view.
            itemView.setOnClickListener(this);

            mProductName = itemView.findViewById(R.id.product_name);
            mProductCount = itemView.findViewById(R.id.product_count);
            mTotalPrice = itemView.findViewById(R.id.product_price);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Prints one or two decimals, for example a price of 12 becomes "12.0" and 3.456 becomes
     * "3.46".
     */
    private final static DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private Context context;
    private ArrayList<OrderProduct> mList;
    private ItemClickListener mItemClickListener;
    private SimpleDateFormat sdf;


    public QmSendOrderProductListAdapter(Context context, ArrayList<OrderProduct> OrderList) {
        this.context = context;
        // The caller's list is kept by reference, so changes to it appear after the caller
        // notifies the adapter.
        mList = OrderList;
        sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_qm_send_order_product, parent, false);
        // setItemClickListener must be called before rows are created, because each holder copies
        // the listener here.
        return new MyViewHolder(view, mItemClickListener);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        OrderProduct op = mList.get(position);
        if (op != null) {
            // With name "Apple" and unit "kg" the row reads "Apple/kg"; an empty or null unit
            // shows the name alone.
            if (TextUtils.isEmpty(op.unit)){
                holder.mProductName.setText(op.productName);
            }else{
                holder.mProductName.setText(op.productName + "/" + op.unit);
            }

            holder.mProductCount.setText("x" + op.num);
            holder.mTotalPrice.setText(priceFormat.format(op.price) + "元");
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
