/*
 * Shows the fragment's packet list as rows inflated from item_red_packet, with each row handed to
 * a RedPacketViewHolder. The adapter keeps the caller's ArrayList itself, so it sees whatever the
 * fragment adds once notifyDataSetChanged is called. The click listener is given to each holder
 * when the holder is created. Holders made before setItemClickListener is called therefore keep a
 * null listener.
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

public class RedPacketListAdapter extends RecyclerView.Adapter<RedPacketViewHolder> {
    private Context mContext;
    private ArrayList<RedPacket> mList;
    private ItemClickListener mItemClickListener;

    public RedPacketListAdapter(Context context, ArrayList<RedPacket> mList) {
       mContext = context;
       this.mList = mList;
    }

    @Override
    public RedPacketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_red_packet, parent, false);
        // The listener current at this moment is captured in the holder.
        return new RedPacketViewHolder(v,mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RedPacketViewHolder holder, int position) {
        RedPacket redPacket = mList.get(position);
        holder.bind(redPacket);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
