/*
 * Feeds a RecyclerView with ad rows from a list of Ad objects. It inflates one item_ad layout per
 * holder and gives each AdViewHolder the click listener and host Activity. Binding tells the
 * holder whether its row is the final one, so the divider under it can be hidden.
 */
package io.almezo.discovery.ad;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.discovery.R;
import io.almezo.models.Ad;

import java.util.ArrayList;

public class AdAdapter extends RecyclerView.Adapter<AdViewHolder> {

    public static final String TAG = "AdAdapter";

    private ItemClickListener mItemClickListener;

    /**
     * This is the caller's list itself, not a copy, so changes to it only show after the caller
     * notifies the adapter.
     */
    private ArrayList<Ad> mData;

    private Activity mContext;

    public AdAdapter(Activity context, ArrayList<Ad> data) {
        mContext = context;
        mData = data;
    }

    //增加点击监听器
    public void setItemClickListener(ItemClickListener itemClickListener) {
        // Holders capture the listener when they are created, so holders made before this call
        // keep the old one.
        mItemClickListener = itemClickListener;
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        View adImgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false);

        return new AdViewHolder(adImgView, mItemClickListener, mContext);
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        // A position at or past the end binds null, which the holder ignores. Otherwise, e.g.
        // index 2 of 3 ads, the last index passes true.
        if (position >= mData.size()) {
            holder.bind(mContext, null, false);
        } else {
            Ad ad = mData.get(position);
            holder.bind(mContext, ad, position == mData.size() - 1 ? true: false);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
