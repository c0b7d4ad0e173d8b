/*
 * Shows the fragment's ticket list in a RecyclerView, inflating one item layout per row and
 * leaving the filling of each row to ProductTicketViewHolder.bind. The list is kept by reference,
 * so the fragment's changes appear after notifyDataSetChanged. Each holder receives the click
 * listener when it is created, so setItemClickListener has to be called before any rows are
 * created.
 */
package io.almezo.personal.producttickets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.ProductTicket;
import io.almezo.personal.R;

import java.util.ArrayList;

/**
 * 商品券列表的Adapter
 */

public class ProductTicketListAdapter extends RecyclerView.Adapter<ProductTicketViewHolder> {

    private Context mContext;

    /**
     * 列表项的点击监听
     */
    private ItemClickListener mItemClickListener;
    private ArrayList<ProductTicket> mList;

    public ProductTicketListAdapter(Context context, ArrayList<ProductTicket> list) {
        mContext = context;
        // The list is stored, not copied; getItemCount and onBindViewHolder read the fragment's
        // live list.
        mList = list;
    }

    @Override
    public ProductTicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_ticket, parent, false);
        // Passes the listener current at creation time; holders made before setItemClickListener
        // keep null and ignore clicks.
        return new ProductTicketViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ProductTicketViewHolder holder, int position) {
        ProductTicket ProductTicket = mList.get(position);
        holder.bind(mContext, ProductTicket);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
