/*
 * Binds a shared list of markets to selectable rows, one per market, and hands the tap listener to
 * each holder it creates. The list is held by reference, so the owner changes it and calls the
 * notify methods.
 */
package io.almezo.discovery;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Market;

import java.util.ArrayList;

public class MarketListAdapter extends RecyclerView.Adapter<MarketListViewHolder> {
    public static final String TAG = "MarketListAdapter";

    private Context mContext;
    private ArrayList<Market> mData;
    private ItemClickListener mItemClickListener;

    public MarketListAdapter(Context context, ArrayList<Market> data){
        this.mContext = context;
        this.mData = data;
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    @Override
    public MarketListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_market, parent, false);
        // Holders keep the listener that is current when they are created, so setItemClickListener
        // must be called before the list builds its rows.
        return new MarketListViewHolder(view, mItemClickListener);

    }

    @Override
    public void onBindViewHolder(MarketListViewHolder holder, int position) {
        if (position >= mData.size()){
            holder.bind(this.mContext, null);
        }else {
            Market market = this.mData.get(position);
            // Each position passes its own market to the holder's bind, along with the adapter's
            // context.
            holder.bind(this.mContext, market);
        }
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }
}
