/*
 * Shows a shared list of RedPacket items in a RecyclerView, inflating one row layout per holder
 * and passing the stored state code to each holder at bind time so the holder can style the row.
 */
package io.almezo.personal.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.RedPacket;
import io.almezo.personal.R;

import java.util.ArrayList;

public class MyRedPacketListAdapter extends RecyclerView.Adapter<MyRedPacketViewHolder> {

    private Context mContext;
    private ArrayList<RedPacket> mList;
    /**
     * Each holder captures this when it is created, so it must be set before the RecyclerView
     * first lays out rows; holders created earlier keep the old value.
     */
    private ItemClickListener mItemClickListener;

    /**
     * Read on every bind, so a later setState call does not restyle rows already on screen until
     * they are bound again.
     */
    private String mState = "0";

    public MyRedPacketListAdapter(Context context, ArrayList<RedPacket> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public MyRedPacketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_red_packet, parent, false);
        return new MyRedPacketViewHolder(v, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(MyRedPacketViewHolder holder, int position) {
        RedPacket red = mList.get(position);
        holder.bind(mContext, red, mState);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setState(String currentState) {
        mState = currentState;
    }
}
