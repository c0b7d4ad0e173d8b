/*
 * Backs a list view of shelves, drawing the row at SelectedItem highlighted and the others in
 * muted colors. getView inflates a new row on each call and styles it from SelectedItem, so a
 * changed selection shows after the list redraws, for example after notifyDataSetChanged.
 */
package io.almezo.shop.market;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.almezo.models.Shelf;
import io.almezo.shop.R;

import java.util.ArrayList;

public class OrderShelfListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "ShowShelfListAdapter";

    /**
     * -1 selects no row, since positions start at 0.
     */
    public int SelectedItem = -1;

    ArrayList<Shelf> mArray;
    private Context mContext;

    public OrderShelfListAdapter(Context c, ArrayList<Shelf> arr) {
        mContext = c;
        mArray = arr;
    }

    @Override
    public int getCount() {
        return mArray.size();
    }

    @Override
    public Shelf getItem(int i) {
        return mArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell shelves apart; getItem gives the shelf at a
        // position.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        SelectorItemViewHolder holder;

        itemView = inflater.inflate(R.layout.item_order_shelf, viewGroup, false);

        holder = new SelectorItemViewHolder();
        holder.all = itemView;
        holder.text = itemView.findViewById(R.id.text);
        holder.border = itemView.findViewById(R.id.border);
        itemView.setTag(holder);

        // The border is made INVISIBLE rather than GONE for unselected rows, so it keeps its space
        // in the layout either way.
        if (position == this.SelectedItem) {
            holder.all.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.text.setTextColor(Color.parseColor("#e33030"));
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.all.setBackgroundColor(Color.parseColor("#efeff4"));
            holder.text.setTextColor(Color.parseColor("#aaaaaa"));
            holder.border.setVisibility(View.INVISIBLE);
        }

        holder.text.setText(getItem(position).name);

        return itemView;
    }

    /**
     * Groups the row views looked up in getView; it is attached as the row's tag.
     */
    static class SelectorItemViewHolder {
        View all;
        TextView text;
        View border;
    }
}
