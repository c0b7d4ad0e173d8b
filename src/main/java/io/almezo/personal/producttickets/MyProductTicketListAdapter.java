/*
 * Feeds a RecyclerView from a ticket list that it shares by reference with its owner. It inflates
 * one item layout per row and gives each row the context and a single state code that decides how
 * the row is styled. The click listener is read when holders are created, and the state is read at
 * bind time.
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

public class MyProductTicketListAdapter extends RecyclerView.Adapter<MyProductTicketViewHolder> {
    private Context mContext;
    /**
     * This is the list object the caller passed in, not a copy. The caller changes it in place and
     * then calls notifyDataSetChanged.
     */
    private ArrayList<ProductTicket> mList;
    /**
     * Every row gets this same code. The holder only styles rows for "10", "20" and "30", so with
     * the default "0" a row keeps the enabled flags and visibilities from its layout or its
     * previous binding.
     */
    private String mState = "0";
    private ItemClickListener mItemClickListener;

    public MyProductTicketListAdapter(Context context, ArrayList<ProductTicket> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public MyProductTicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_product_ticket, parent, false);
        // The listener is copied into the holder here, so it must be set before the RecyclerView
        // first creates rows.
        return new MyProductTicketViewHolder(v, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(MyProductTicketViewHolder holder, final int position) {
        ProductTicket productTicket = mList.get(position);
        holder.bind(mContext, productTicket, mState);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setState(String state){
        mState = state;
    }
}
