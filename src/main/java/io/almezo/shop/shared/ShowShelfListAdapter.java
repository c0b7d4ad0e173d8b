/*
 * ListView adapter for shelf names in which one row can be highlighted. Callers set SelectedItem
 * and refresh the list. getView then paints that row white with green text and a visible border,
 * and every other row grey. Each call inflates a new row, so repainting after a selection change
 * covers every row.
 */
package io.almezo.shop.shared;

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

public class ShowShelfListAdapter extends BaseAdapter {

    /**
     * The default of -1 matches no position, so no row is highlighted.
     */
    public int SelectedItem = -1;
    ArrayList<Shelf> mArray;

    private static final String TAG = "ShowShelfListAdapter";

    private Context mContext;

    public ShowShelfListAdapter(Context context, ArrayList<Shelf> array) {
        super();
        mContext = context;
        mArray = array;
    }

    @Override
    public int getCount() {
        return mArray.size();
    }

    @Override
    public Shelf getItem(int position) {
        return mArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is zero, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SelectorItemViewHolder viewHolder;
        // A new row is inflated on every call instead of reusing convertView.
        convertView = inflater.inflate(R.layout.item_shelf_list_item, parent, false);

        viewHolder = new SelectorItemViewHolder();
        viewHolder.all = convertView;
        viewHolder.text = convertView.findViewById(R.id.text);
        viewHolder.border = convertView.findViewById(R.id.border);
        convertView.setTag(viewHolder);


        if (position == SelectedItem) {
            viewHolder.all.setBackgroundColor(Color.parseColor("#ffffff"));
            viewHolder.text.setTextColor(Color.parseColor("#21AA8E"));
            viewHolder.border.setVisibility(View.VISIBLE);

        } else {
            viewHolder.all.setBackgroundColor(Color.parseColor("#efeff4"));
            viewHolder.text.setTextColor(Color.parseColor("#aaaaaa"));
            // INVISIBLE keeps the border's space, so the text does not shift when the selection
            // changes.
            viewHolder.border.setVisibility(View.INVISIBLE);


        }
        // getItem throws for a position outside the list.
        viewHolder.text.setText(getItem(position).name);
        return convertView;
    }

    static class SelectorItemViewHolder {
        View all;
        TextView text;
        View border;
    }
}
