/*
 * Shows a recommended product in a shop detail list: name, image, unit price, remaining stock, a
 * time-remaining text and, for "LimitBuy" products, a purchase-limit label. The constructor looks
 * up the views once, strikes through the original-price text and routes taps on the item layout to
 * the ItemClickListener with the adapter position. bind dereferences the product and its
 * productType without checks, so both must be non-null.
 */
package io.almezo.shop.viewholders;

import android.content.Context;
import android.graphics.Paint;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Product;
import io.almezo.shop.R;

import java.text.DecimalFormat;

public class ShowShopDetailRecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
	/**
	 * A per-holder formatter, used only to turn expireTime into the time-remaining text.
	 */
	private QmDateFormatter dateFormatter = new QmDateFormatter();

	public TextView mProductName;
	public TextView mProductPrice;
	public TextView mProductOriginPrice;
	public TextView mProductNum;
	public TextView mBuy;
	public TextView mTimeRemaining;
	public ImageView mProductImg;
	public View mItem;
	public ItemClickListener mListener;
	public TextView mLimitNumTv;

	public ShowShopDetailRecommendViewHolder(View itemView, ItemClickListener listener) {
		super(itemView);

		mListener = listener;
		mProductName = itemView.findViewById(R.id.time_product_name);
		mProductPrice = itemView.findViewById(R.id.time_product_price);
		mProductOriginPrice = itemView.findViewById(R.id.time_product_origin_price);
		mProductNum = itemView.findViewById(R.id.time_product_num);
		mBuy = itemView.findViewById(R.id.time_buy_bt);
		mTimeRemaining = itemView.findViewById(R.id.time_remaining_tv);
		mProductImg = itemView.findViewById(R.id.time_product_img);
		mItem = itemView.findViewById(R.id.recommend_product_item);
		mLimitNumTv = itemView.findViewById(R.id.limit_num_tv);

		// The strike-through flag is ORed into the existing paint flags, so any flags the layout
		// already set are kept.
		mProductOriginPrice.setPaintFlags(mProductOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		mItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (this.mListener != null) {
			this.mListener.onItemClick(v, this.getAdapterPosition());
		}
	}

	public void bind(Context context, Product product) {

		// The label is hidden first, so a reused holder that last showed a LimitBuy product does
		// not keep a stale limit label.
		mLimitNumTv.setVisibility(View.GONE);
		if (product.productType.equals("LimitBuy")) {
			mLimitNumTv.setVisibility(View.VISIBLE);
			// For example, limitNum 2 with unit "kg" gives "限购2kg". A null unit adds nothing.
			mLimitNumTv.setText("限购" + product.limitNum + (product.unit != null ? product.unit : ""));
		}
		mProductName.setText(product.name);
		if (product.asset != null) {
			Glide
					.with(context)
					.load(product.asset.remoteUrl)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(mProductImg);
		} else {
			// Clearing cancels any load still pending for this view, so an image requested for an
			// earlier product cannot appear after the view has been emptied.
			Glide.clear(mProductImg);
			mProductImg.setImageDrawable(null);
		}
		if (!TextUtils.isEmpty(product.unit)) {
			mProductPrice.setText(priceFormat.format(product.price) + " 元/" + product.unit);
		} else {
			mProductPrice.setText(priceFormat.format(product.price) + " 元");
		}

		// The original price is never shown by this holder, so the struck-through view stays
		// hidden.
		mProductOriginPrice.setVisibility(View.GONE);
		mProductNum.setText("剩余：" + product.num);
		mTimeRemaining.setText(dateFormatter.FormatTimeProductDate(product.expireTime));
		// INVISIBLE rather than GONE keeps the text's space in the layout when stock is 0. The
		// else branch restores it because the holder may have hidden it on an earlier bind.
		if (product.num == 0) {
			mTimeRemaining.setVisibility(View.INVISIBLE);
		} else {
			mTimeRemaining.setVisibility(View.VISIBLE);
		}
	}
}
