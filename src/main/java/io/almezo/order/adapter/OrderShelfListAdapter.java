/*
 * Supplies rows for a list of shelves, each showing a Shelf's name. The row whose position equals
 * the public SelectedItem field is drawn highlighted, with a white background, green text and a
 * visible border. Every other row is drawn grey with the border hidden. Callers move the highlight
 * by setting SelectedItem and then calling notifyDataSetChanged so the rows redraw.
 */
package io.almezo.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.almezo.models.Shelf;
import io.almezo.order.R;

import java.util.ArrayList;

public class OrderShelfListAdapter extends BaseAdapter {
    private static final String TAG = "ShowShelfListAdapter";
    private Context mContext;
    ArrayList<Shelf> mArray;
    /**
     * -1 matches no position, so no row is highlighted until a caller sets this field.
     */
    public int SelectedItem = -1;

    public OrderShelfListAdapter(final Context context, ArrayList<Shelf> array) {
        mContext = context;
        // The list is stored as passed, not copied, so the caller's later changes show on the next
        // redraw.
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
        // All rows report ID 0, so item IDs cannot tell shelves apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view;
        SelectorItemViewHolder selectorItemViewHolder;

        // convertView is ignored and a new row is inflated on every call, so each row starts from
        // the layout's styling.
        view = inflater.inflate(R.layout.item_order_shelf, parent, false);
        selectorItemViewHolder = new SelectorItemViewHolder();
        selectorItemViewHolder.all = view;
        selectorItemViewHolder.text = view.findViewById(R.id.text);
        selectorItemViewHolder.border =  view.findViewById(R.id.border);
        view.setTag(selectorItemViewHolder);
        // Both branches set background, text colour and border visibility, so a row never keeps an
        // earlier highlight.
        if (position == SelectedItem) {
            selectorItemViewHolder.all.setBackgroundColor(Color.parseColor("#ffffff"));
            selectorItemViewHolder.text.setTextColor(Color.parseColor("#21AA8E"));
            selectorItemViewHolder.border.setVisibility(View.VISIBLE);
        } else {
            selectorItemViewHolder.all.setBackgroundColor(Color.parseColor("#efeff4"));
            selectorItemViewHolder.text.setTextColor(Color.parseColor("#AAAAAA"));
            selectorItemViewHolder.border.setVisibility(View.INVISIBLE);
        }

        // getItem throws if position is outside mArray.
        selectorItemViewHolder.text.setText(getItem(position).name);

        return view;
    }

    static class SelectorItemViewHolder {
        TextView text;
        View border;
        View all;
    }
}
