/*
 * Shows one product in a shop's full product list. The constructor finds the name, price, image
 * and sell-count views once and sends taps on the item layout to the ItemClickListener along with
 * the holder's adapter position. bind fills those views again each time the holder is given a
 * product.
 */
package io.almezo.shop.viewholders;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Asset;
import io.almezo.models.Product;
import io.almezo.shop.R;

import java.text.DecimalFormat;

public class ShowShopDetailAllProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	/**
	 * Prices get at least one integer digit and one or two decimals, so 3 shows as "3.0" and 12.5
	 * as "12.5".
	 */
	private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

	public TextView CommName1;
	public TextView Price1;
	public ImageView CommImage;
	public View CommItem1;
	public TextView SellNum;

	public ItemClickListener mListener;

	public ShowShopDetailAllProductViewHolder(View itemView, ItemClickListener listener) {
		super(itemView);

		mListener = listener;
		CommName1 = itemView.findViewById(R.id.comm_name);
		Price1 = itemView.findViewById(R.id.comm_price);
		CommImage = itemView.findViewById(R.id.comm_image);
		CommItem1 = itemView.findViewById(R.id.all_product_item);
		SellNum = itemView.findViewById(R.id.product_sell_num);

		// Only the item layout is wired, so the view passed to the listener is always that layout.
		CommItem1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (this.mListener != null) {
			this.mListener.onItemClick(v, this.getAdapterPosition());
		}
	}

	/**
	 * A null product leaves every view as it was. The price text takes one of three forms. A price
	 * of 0 gives "店询". A nonzero price with maxPrice 0 gives a single amount such as "12.5 元".
	 * Otherwise it gives a range such as "12.5 ~ 20.0 元".
	 */
	public void bind(Context context, Product product) {
		if (product != null) {
			if (!TextUtils.isEmpty(product.unit)) {
				CommName1.setText(product.name + "/" + product.unit);
			} else {
				CommName1.setText(product.name);
			}
			// The sell count is hidden for every product.
			SellNum.setVisibility(View.GONE);
			if (product.price == 0) {
				Price1.setText("店询");
			} else if (product.maxPrice == 0) {
				Price1.setText(priceFormat.format(product.price) + " 元");
			} else {
				Price1.setText(priceFormat.format(product.price) + " ~ " + priceFormat.format(product.maxPrice) + " 元");
			}

			String imgUrl = null;
			// The default drawable is set first, so a reused holder does not show the previous
			// product's image while the new one loads.
			CommImage.setImageResource(R.drawable.img_product_dft);
			Asset a = product.asset;
			if (a != null) {
				imgUrl = a.remoteUrl;
			}
			//显示商品图片
			if (a == null || imgUrl == null) {
				Glide.with(context).load(R.drawable.img_product_dft)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(CommImage);
			} else {
				Glide.with(context).load(imgUrl).into(CommImage);
			}
		}
	}
}
