package io.almezo.shop.viewholders;

import android.content.Context;
import android.view.View;

import io.almezo.common.ItemClickListener;

/**
 * Title row above the recommend section of the shop detail list; a tap on it reaches the listener.
 */
public class ShowShopRecommendProductHeaderViewHolder extends ShowShopDetailShelfHeaderViewHolder {

	public ShowShopRecommendProductHeaderViewHolder(View itemView, ItemClickListener listener) {
		super(itemView, listener);
	}

	@Override
	public void bind(Context context) {
		mTitle.setText("推荐商品");
	}
}
