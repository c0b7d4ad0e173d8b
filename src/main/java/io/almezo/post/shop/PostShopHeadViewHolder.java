/*
 * Fills a shop header with phone, address, logo and cover image from a Shop. When the shop has no
 * image assets, it falls back to a default logo for the shop's category and to a bundled cover.
 */
package io.almezo.post.shop;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.models.Shop;
import io.almezo.post.R;
import io.almezo.utils.CategoryUtils;

public class PostShopHeadViewHolder extends RecyclerView.ViewHolder {

    public TextView Address;
    public TextView Phone;
    public ImageView ShopLogo;
    public ImageView CoverImage;

    public PostShopHeadViewHolder(View itemView) {
        super(itemView);
        Address = itemView.findViewById(R.id.address);
        Phone = itemView.findViewById(R.id.phone);
        ShopLogo = itemView.findViewById(R.id.shop_logo);
        CoverImage = itemView.findViewById(R.id.shop_bg);
    }

    /**
     * A null shop returns at once and leaves the views as they were.
     */
    public void bind(Context mContext, Shop mShop) {
        String logoUrl = null;
        String coverUrl = null;

        if(mShop == null)
            return;

        Phone.setText("电话：" + mShop.telephone);
        Address.setText("地址：" + mShop.address);

        // A null, empty or blank phone number replaces the text set above with the placeholder;
        // otherwise a null number would show as the word null.
        if(mShop.telephone == null || mShop.telephone.trim().equals(""))
            Phone.setText("电话：暂无");

        if(mShop.logoAsset != null)
            logoUrl = mShop.logoAsset.remoteUrl;

        if(logoUrl != null){
            Glide.with(mContext).load(logoUrl).into(ShopLogo);
        }else {
            // Without a logo URL, the default logo comes from the name of the shop's category,
            // looked up in the local DataStore by CategoryID.
            Category category = DataStore.from(mContext).GetCategory(mShop.CategoryID);

            int id = CategoryUtils.GetDefaultLogo(category.name);

            ShopLogo.setImageResource(id);
        }

        if(mShop.bannerAsset != null)
            coverUrl = mShop.bannerAsset.remoteUrl;

        // The cover falls back from the banner URL to the logo URL, both loaded with the
        // PictureType=Source query appended, and then to a bundled placeholder drawable.
        if(coverUrl != null) {
            Glide.with(mContext).load(coverUrl + "?PictureType=Source")
                    .into(CoverImage);
        }else{
            if(logoUrl != null) {
                Glide.with(mContext).load(logoUrl + "?PictureType=Source")
                     .into(CoverImage);
            }else {
                CoverImage.setImageResource(R.drawable.shop_bg_placeholder_1);
            }
        }
    }
}
