/*
 * Shows a city name in one row and passes clicks on the all_city_item area to the shared listener
 * with the row's adapter position.
 */
package io.almezo.discovery.location;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.discovery.R;
import io.almezo.models.MarketCity;

public class AllCityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private View mCityItem;
    private TextView mCityName;
    private ItemClickListener mItemClickListener;

    public AllCityViewHolder(View itemView, ItemClickListener itemClickListener, Activity context) {
        super(itemView);

        mItemClickListener = itemClickListener;

        mCityItem = itemView.findViewById(R.id.all_city_item);
        mCityName = itemView.findViewById(R.id.city_name);

        mCityItem.setOnClickListener(this);
    }

    /**
     * 绑定控制器和数据
     */
    public void bind(Activity activity, MarketCity city) {
        // A null city leaves the name from the row's earlier binding in place.
        if (city == null) {
            return;
        }
        mCityName.setText(city.name);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // With no listener, clicks are ignored; the position may be RecyclerView.NO_POSITION
            // while the row is being removed.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
