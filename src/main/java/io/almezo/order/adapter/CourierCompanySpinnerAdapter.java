package io.almezo.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.almezo.models.Logistics;

import java.util.List;

/**
 * Courier companies for the ship dialog's spinner; each row shows the company name. The list is
 * read live, so companies added to it later appear without a new adapter.
 */
public class CourierCompanySpinnerAdapter extends BaseAdapter {
    private Context mContext;
    private List<Logistics> mList;

    public CourierCompanySpinnerAdapter(Context context, List<Logistics> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView).setText(mList.get(position).name);
        return convertView;
    }
}
