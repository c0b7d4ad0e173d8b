package io.almezo.shop.viewholders;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.shop.R;

/**
 * Title row above the shelf section of the shop detail list; a tap on it reaches the listener.
 */
public class ShowShopDetailShelfHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public TextView mTitle;
	public ItemClickListener mListener;

	public ShowShopDetailShelfHeaderViewHolder(View itemView, ItemClickListener listener) {
		super(itemView);
		this.mListener = listener;
		mTitle = itemView.findViewById(R.id.header_title);
		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (this.mListener != null) {
			this.mListener.onItemClick(v, this.getAdapterPosition());
		}
	}

	public void bind(Context context) {
		mTitle.setText("全部商品");
	}
}
