/*
 * Fills the header of a shop detail list with the shop's order count, name, logo, pickup address
 * and telephone. Bind stores the context in mContext. A null shop is only logged, and the views
 * keep their old content. When the shop has no logo URL, the logo falls back to a default drawable
 * chosen from the shop's category, which is looked up through DataStore.
 */
package io.almezo.shop.viewholders;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.Category;
import io.almezo.models.Shop;
import io.almezo.models.ShopDetailPrivilege;
import io.almezo.shop.R;
import io.almezo.utils.CategoryUtils;

import java.text.DecimalFormat;

public class ShowShopDetailHeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	private ItemClickListener mListener;
	private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");
	public Context mContext;

	public ImageView LogoImage;
	public TextView mShopAddress;
	public TextView mShopTelephone;
	public TextView ShopName;
	public TextView OrderCountTv;
	public TextView Favourite;

	public ShowShopDetailHeadViewHolder(View itemView, ItemClickListener listener) {
		super(itemView);
		this.mListener = listener;

		LogoImage = itemView.findViewById(R.id.shop_logo);
		mShopAddress = itemView.findViewById(R.id.shop_address_tv);
		mShopTelephone = itemView.findViewById(R.id.shop_telephone_tv);
		ShopName = itemView.findViewById(R.id.shop_name);
		OrderCountTv = itemView.findViewById(R.id.order_count);
		Favourite = itemView.findViewById(R.id.action_favourite);

	}


	//绑定
	public void Bind(Context context, Shop shop, ShopDetailPrivilege sdp, int index) {
		if (shop == null) {
			Log.e("ShopDetailHead", "Binding Shop with null");
		} else {
			mContext = context;

			// Text is built by concatenation, so an order count of 7 gives "订单数：7".
			OrderCountTv.setText("订单数：" + shop.OrderCount);
			ShopName.setText(shop.name);

			String imgUrl = null;
			//图片为空设置默认的图片
			Asset logo = shop.logoAsset;
			if (logo != null) {
				imgUrl = logo.remoteUrl;
			}
			// Any non-null remote URL is handed to Glide. The category fallback runs only when
			// there is no logo asset, or the asset has no URL.
			if (imgUrl != null) {
				Glide.with(context).load(imgUrl).into(LogoImage);
			} else {
				//get category
				Category category = DataStore.from(mContext).GetCategory(shop.CategoryID);
				if (category != null) {
					int res = CategoryUtils.GetDefaultLogo(category.name);
					// If the category is not found, or GetDefaultLogo returns 0, the image view is
					// left as it was.
					if (res != 0) {
						LogoImage.setImageResource(res);
					}
				}
			}

			mShopAddress.setText("提货地址：" + shop.address);
			mShopTelephone.setText("电话：" + shop.telephone);
		}
	}

	@Override
	public void onClick(View v) {
		if (this.mListener != null) {
			// Passes the tapped view and the holder's current adapter position to the listener.
			// Nothing happens when no listener was given.
			this.mListener.onItemClick(v, this.getAdapterPosition());
		}
	}
}
