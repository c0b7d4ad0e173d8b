/*
 * Shows a shelf row of up to three products side by side in a shop detail list. bind takes three
 * products and hides each slot whose product is null. It hands each present product to its own
 * bindProductN method, which fills that slot's name, price and image. All three slot layouts share
 * this holder's click handler. The listener therefore receives the tapped slot layout plus the
 * row's adapter position, and must use the view to tell the slots apart.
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

public class ShowShopDetailShelfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	/**
	 * Rounds prices to one or two decimals and keeps at least one integer digit, e.g. 9.999
	 * becomes "10.0" and 7.25 stays "7.25".
	 */
	private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

	public TextView CommName1;
	public TextView CommName2;
	public TextView CommName3;
	public TextView Price1;
	public TextView Price2;
	public TextView Price3;
	public ImageView CommImage;
	public ImageView CommImage2;
	public ImageView CommImage3;
	public View CommItem1;
	public View CommItem2;
	public View CommItem3;
	public TextView SellNum;
	public TextView SellNum2;
	public TextView SellNum3;

	public ItemClickListener mListener;

	public ShowShopDetailShelfViewHolder(View itemView, ItemClickListener listener) {
		super(itemView);

		this.mListener = listener;
		CommName1 = itemView.findViewById(R.id.comm_name);
		CommName2 = itemView.findViewById(R.id.comm_name2);
		CommName3 = itemView.findViewById(R.id.comm_name3);
		Price1 = itemView.findViewById(R.id.comm_price);
		Price2 = itemView.findViewById(R.id.comm_price2);
		Price3 = itemView.findViewById(R.id.comm_price3);
		CommImage = itemView.findViewById(R.id.comm_image);
		CommImage2 = itemView.findViewById(R.id.comm_image2);
		CommImage3 = itemView.findViewById(R.id.comm_image3);
		CommItem1 = itemView.findViewById(R.id.product1_layout);
		CommItem2 = itemView.findViewById(R.id.product2_layout);
		CommItem3 = itemView.findViewById(R.id.product3_layout);
		SellNum = itemView.findViewById(R.id.product_sell_num);
		SellNum2 = itemView.findViewById(R.id.product_sell_num2);
		SellNum3 = itemView.findViewById(R.id.product_sell_num3);

		// One handler serves all three slots. The clicked view, not the position, identifies which
		// product was tapped.
		CommItem1.setOnClickListener(this);
		CommItem2.setOnClickListener(this);
		CommItem3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (this.mListener != null) {
			this.mListener.onItemClick(v, this.getAdapterPosition());
		}
	}

	//绑定
	public void bind(Context context, Product p1, Product p2, Product p3) {
		// INVISIBLE keeps an empty slot's width, so a row with fewer than three products leaves
		// its remaining cells in their columns. A slot is made VISIBLE again when a later bind
		// fills it, which matters because holders are reused.
		if (p1 == null) {
			CommItem1.setVisibility(View.INVISIBLE);
		} else {
			CommItem1.setVisibility(View.VISIBLE);
			bindProduct1(context, p1);
		}

		if (p2 == null) {
			CommItem2.setVisibility(View.INVISIBLE);
		} else {
			CommItem2.setVisibility(View.VISIBLE);
			bindProduct2(context, p2);
		}

		if (p3 == null) {
			CommItem3.setVisibility(View.INVISIBLE);
		} else {
			CommItem3.setVisibility(View.VISIBLE);
			bindProduct3(context, p3);
		}
	}

	//绑定
	private void bindProduct1(Context context, Product product) {
		// bindProduct1 writes only the first slot's views. bindProduct2 and bindProduct3 repeat
		// the same steps for the second and third slots, so any change to the display rules has to
		// be made in all three.
		if (!TextUtils.isEmpty(product.unit)) {
			CommName1.setText(product.name + "/" + product.unit);
		} else {
			CommName1.setText(product.name);
		}
		SellNum.setVisibility(View.GONE);
		// A price of 0 shows "店询" whatever maxPrice is. A nonzero price with maxPrice 0 shows a
		// single amount. Otherwise a range is shown, e.g. price 5 and maxPrice 8.5 give "5.0 ~ 8.5
		// 元".
		if (product.price == 0) {
			Price1.setText("店询");
		} else if (product.maxPrice == 0) {
			Price1.setText(priceFormat.format(product.price) + " 元");
		} else {
			Price1.setText(priceFormat.format(product.price) + " ~ " + priceFormat.format(product.maxPrice) + " 元");
		}

		String imgUrl = null;
		// The default is set first to cover the time until Glide finishes, so a reused slot does
		// not keep showing the image of the product it held before.
		CommImage.setImageResource(R.drawable.img_product_dft);
		Asset a = product.asset;
		if (a != null) {
			imgUrl = a.remoteUrl;
		}
		//显示商品图片
		if (a == null || imgUrl == null) {
			// With no asset or no remote URL, the default drawable is also loaded through Glide.
			// Glide replaces any request still running for this ImageView, so a late remote image
			// cannot overwrite it.
			Glide.with(context).load(R.drawable.img_product_dft)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(CommImage);
		} else {
			Glide.with(context).load(imgUrl).into(CommImage);
		}
	}

	private void bindProduct2(Context context, Product product) {
		if (!TextUtils.isEmpty(product.unit)) {
			CommName2.setText(product.name + "/" + product.unit);
		} else {
			CommName2.setText(product.name);
		}
		// As in the first slot, the sell count is always hidden.
		SellNum2.setVisibility(View.GONE);
		if (product.price == 0) {
			Price2.setText("店询");
		} else if (product.maxPrice == 0) {
			Price2.setText(priceFormat.format(product.price) + " 元");
		} else {
			Price2.setText(priceFormat.format(product.price) + " ~ " + priceFormat.format(product.maxPrice) + " 元");
		}

		String imgUrl = null;
		// Same placeholder-then-load order as the first slot, applied to the second image.
		CommImage2.setImageResource(R.drawable.img_product_dft);
		Asset a = product.asset;
		if (a != null) {
			imgUrl = a.remoteUrl;
		}
		//显示商品图片
		if (a == null || imgUrl == null) {
			Glide.with(context).load(R.drawable.img_product_dft)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(CommImage2);
		} else {
			Glide.with(context).load(imgUrl).into(CommImage2);
		}
	}

	private void bindProduct3(Context context, Product product) {
		if (!TextUtils.isEmpty(product.unit)) {
			CommName3.setText(product.name + "/" + product.unit);
		} else {
			CommName3.setText(product.name);
		}
		// The third slot hides its sell count the same way.
		SellNum3.setVisibility(View.GONE);
		if (product.price == 0) {
			Price3.setText("店询");
		} else if (product.maxPrice == 0) {
			Price3.setText(priceFormat.format(product.price) + " 元");
		} else {
			Price3.setText(priceFormat.format(product.price) + " ~ " + priceFormat.format(product.maxPrice) + " 元");
		}

		String imgUrl = null;
		// The third image follows the same placeholder-then-load order.
		CommImage3.setImageResource(R.drawable.img_product_dft);
		Asset a = product.asset;
		if (a != null) {
			imgUrl = a.remoteUrl;
		}
		//显示商品图片
		if (a == null || imgUrl == null) {
			Glide.with(context).load(R.drawable.img_product_dft)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(CommImage3);
		} else {
			Glide.with(context).load(imgUrl).into(CommImage3);
		}
	}

}
