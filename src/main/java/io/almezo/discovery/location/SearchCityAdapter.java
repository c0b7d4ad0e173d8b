/*
 * Backs a RecyclerView of cities with one item_adapter_searchcity row per MarketCity, giving each
 * SearchCityViewHolder the click listener and Activity. The item count equals the list size, and
 * each bind passes the holder the city found at its position.
 */
package io.almezo.discovery.location;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.discovery.R;
import io.almezo.models.MarketCity;

import java.util.ArrayList;

public class SearchCityAdapter extends RecyclerView.Adapter<SearchCityViewHolder> {
    public static final String TAG = "AllCityAdapter";

    private ItemClickListener mItemClickListener;

    /**
     * This is the caller's list reference; after the caller changes its contents, the caller must
     * notify the adapter for the rows to update.
     */
    private ArrayList<MarketCity> mData;

    private Activity mContext;

    public SearchCityAdapter(Activity context, ArrayList<MarketCity> data) {
        mContext = context;
        mData = data;
    }

    //增加点击监听器
    public void setItemClickListener(ItemClickListener itemClickListener) {
        // Holders take the listener at creation, so one set after rows exist does not reach those
        // holders.
        mItemClickListener = itemClickListener;
    }

    @Override
    public SearchCityViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_searchcity, parent, false);

        return new SearchCityViewHolder(view, mItemClickListener, mContext);
    }

    @Override
    public void onBindViewHolder(SearchCityViewHolder holder, int position) {
        if (position >= mData.size()) {
            holder.bind(mContext, null);
        } else {
            MarketCity city = mData.get(position);
            holder.bind(mContext, city);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
