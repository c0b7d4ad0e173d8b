/*
 * Shows basket products with their count from ShopBasket, add and remove controls and a price. The
 * list is held by reference. The click listener reaches holders only at creation, so
 * SetItemClickListener must be called before the RecyclerView creates rows.
 */
package io.almezo.shop.market;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.ShopBasket;
import io.almezo.shop.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderBasketAdapter extends RecyclerView.Adapter<BasketProductViewHolder>{
	private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
	private ArrayList<Product> mList;
	private Context mContext;
	private ItemClickListener mItemClickListener;
	public OrderBasketAdapter(Context context,ArrayList<Product> products){
		mContext = context;
		mList = products;
	}
	@Override
	public BasketProductViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater
				.from(mContext)
				.inflate(R.layout.item_order_basket_product, parent, false);
		return new BasketProductViewHolder(view, mItemClickListener);
	}

	@Override
	public void onBindViewHolder(BasketProductViewHolder holder, int position) {
		 Product product = mList.get(position);
		 int count = ShopBasket.getCount(product);
		 // Visibility is decided in layers: time products lose the add control, a zero count then
		 // hides remove and count, and a positive maxPrice shows add again. Example: a time
		 // product with count 0 and maxPrice 5 ends with remove hidden, add visible and a price
		 // text of "5.0" plus the currency suffix.
		 if(product.isTime){
			 holder.remove.setVisibility(View.VISIBLE);
			 holder.add.setVisibility(View.INVISIBLE);
		 }else{
			 holder.remove.setVisibility(View.VISIBLE);
			 holder.add.setVisibility(View.VISIBLE);
		 }
		 if(count > 0){
			 holder.remove.setVisibility(View.VISIBLE);
			 holder.count.setVisibility(View.VISIBLE);
			 holder.count.setText(count + "");
			 
		 }else{
			 holder.count.setText("0");
			 holder.remove.setVisibility(View.INVISIBLE);
			 holder.count.setVisibility(View.INVISIBLE);
		 }
		 holder.product_name.setText(String.valueOf(product.name));
		 // maxPrice wins over price; if neither is positive the price text is cleared so a
		 // recycled row shows no old price.
		 if(product.maxPrice >0){
			 holder.product_price.setText(priceFormat.format(product.maxPrice) + " 元");
			 holder.add.setVisibility(View.VISIBLE);
		 }
		 else if(product.price > 0){ 
			 holder.product_price.setText(priceFormat.format(product.price) + " 元");}
		 else{
			 holder.product_price.setText("");
		 }
	}
	@Override
	public int getItemCount() {
		return mList.size();
	}
	public void SetItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

}
