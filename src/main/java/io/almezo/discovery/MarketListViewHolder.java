/*
 * Binds one market row, showing the market's name and its address with a fixed prefix. The row is
 * marked selected when its apiID equals AppState.MarketID. Taps on the market_item view go to the
 * ItemClickListener along with this holder's adapter position.
 */
package io.almezo.discovery;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.AppState;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Market;

/**
 * Market List A.K.A Choose Market page
 */

public class MarketListViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {

  private TextView mName;
  private TextView mFullAddress;
  private View mItem;

  private ItemClickListener mItemClickListener;

  public MarketListViewHolder(View itemView, ItemClickListener listener) {
    super(itemView);

    mItemClickListener = listener;

    mName = itemView.findViewById(R.id.market_name);
    mFullAddress = itemView.findViewById(R.id.full_address);
    mItem = itemView.findViewById(R.id.market_item);

    mItem.setOnClickListener(this);
  }

  public void bind(Context context,
                   Market market) {
    // Holders are recycled, so the selected state is reset first; without this, a reused row could
    // keep the mark of the market it showed before.
    mItem.setSelected(false);
    mName.setText(market.name);
    mFullAddress.setText("地址：" + market.address);
    // equals is called on AppState.MarketID, so that value must be non-null whenever a row is
    // bound.
    if (AppState.MarketID.equals(market.apiID)) {
      mItem.setSelected(true);
    }
  }

  @Override
  public void onClick(View v) {
    if (mItemClickListener != null) {
      mItemClickListener.onItemClick(v, getAdapterPosition());
    }
  }
}
