/*
 * Feeds a RecyclerView one combined list: product tickets first, then red packets. The constructor
 * builds mTypeList, which holds one view type per row, and mPositions, which holds the first row
 * index of each type. getItemViewType and getItemCount read mTypeList. onBindViewHolder subtracts
 * the start index of the row's type to find the item in its own list. The click listener is handed
 * to holders only when they are created, so setItemClickListener must be called before rows are
 * created for their clicks to reach it.
 */
package io.almezo.common.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.R;
import io.almezo.models.ProductTicket;
import io.almezo.models.RedPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewRedPacketListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_RED_PACKET = 1;

    public static final int TYPE_PRODUCT_TICKET = 2;

    private ArrayList<RedPacket> mList;

    private ArrayList<ProductTicket> mProductTickets;

    private Context mContext;

    private ArrayList<Integer> mTypeList = new ArrayList<>();

    /**
     * Maps each view type to the index of its first row in the combined list.
     */
    private Map<Integer, Integer> mPositions = new HashMap<>();

    private ItemClickListener mItemClickListener;




    public NewRedPacketListAdapter(Context context, ArrayList<RedPacket> list, ArrayList<ProductTicket> productTickets) {
        mContext = context;
        mList = list;
        mProductTickets = productTickets;

        // The order of these calls sets the display order. With 2 tickets and 3 red packets,
        // mTypeList becomes [2,2,1,1,1] and mPositions becomes {2:0, 1:2}.
        addlistBytype(TYPE_PRODUCT_TICKET, productTickets);
        addlistBytype(TYPE_RED_PACKET, list);

    }

    /**
     * Records the current size as this type's start index, then appends one entry per element. An
     * empty list still gets a start index but adds no rows. The row layout is fixed here, so
     * elements added to the lists later get no rows.
     */
    private void addlistBytype(int type, List list) {

        mPositions.put(type, mTypeList.size());

        for (int i = 0; i < list.size(); i++) {
            mTypeList.add(type);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View layout = null;
        // mTypeList only ever holds TYPE_RED_PACKET or TYPE_PRODUCT_TICKET, so one of these cases
        // always matches.
        switch (viewType) {
            case TYPE_RED_PACKET:
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_red_packet, parent, false);
                holder = new NewRedPacketViewHolder(layout, mItemClickListener);
                break;
            case TYPE_PRODUCT_TICKET:
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_product_ticket, parent, false);
                holder = new NewProductTicketViewHolder(layout, mItemClickListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int itemViewType = getItemViewType(position);

        // In the example above, row 3 has type 1 with start 2, so it binds mList.get(1).
        int innerPosition = position - mPositions.get(itemViewType);

        switch (itemViewType) {
            case TYPE_RED_PACKET:
                RedPacket content = mList.get(innerPosition);
                ((NewRedPacketViewHolder) holder).bind(content);
                break;
            case TYPE_PRODUCT_TICKET:
                ProductTicket productTicket = mProductTickets.get(innerPosition);
                ((NewProductTicketViewHolder) holder).bind(mContext, productTicket);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mTypeList.get(position);
    }

    @Override
    public int getItemCount() {
        return mTypeList.size();
    }

    /**
     * Affects only holders created after this call, because each holder copies the listener when
     * it is built.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
