/*
 * Fills a shop detail header from a Shop and its ShopDetailPrivilege: name, number, logo,
 * distance, counts, description, address and at most one privilege panel. The constructor looks up
 * every view once and registers itself as click handler for six of them. Bind then sets text and
 * visibility, taking the logo from the remote asset or a category default. It also chooses the
 * privilege layout by a fixed priority. onClick passes the tapped view and the adapter position to
 * the ItemClickListener, so the receiver tells the targets apart by view.
 */
package io.almezo.shop.detail;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.common.AppState;
import io.almezo.common.DistanceProvider;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.models.Privilege;
import io.almezo.models.Shop;
import io.almezo.models.ShopDetailPrivilege;
import io.almezo.shop.R;
import io.almezo.utils.CategoryUtils;

import java.text.DecimalFormat;

public class ShopDetailHeadViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener{
    /**
     * May be null, in which case onClick ignores taps.
     */
    private ItemClickListener mListener;
    /**
     * Assigned only when Bind gets a non-null shop; used for the DataStore lookup and the
     * DistanceProvider cast.
     */
    public Context mContext;

    public TextView AmountTv;
    public TextView UpgradeTv;

    public ImageView LogoImage;
    public TextView IntroductionText;
    public View mLayoutPhone;
    public LinearLayout mLayoutLocation;
    public View MyBillLayout;
    public TextView mShopAddress;
    public TextView ShopName;
    public TextView AlmezoText;
    public TextView DistanceTv;
    public TextView mShopBrowseCount;
    public View ShowFans;
    public TextView mShopFavCount;
    public TextView FacePay;
    public TextView OrderCountTv;

    //优惠占位
    public TextView PercentTv;  //现在的折扣额度
    public TextView NextPercentTv;    //下一级折扣
    public View DiscountsLayout;    //满减窗口
    public View TopPrivilege;
    public View UpgradeAmountLayout;
    public View PercentLayout;
    public TextView DiscountTv;
    public TextView MinPriceTv;
    public TextView UpgradeAmountTv;

    /**
     * Always one decimal place and at most two: 20 gives "20.0", 12.5 gives "12.5", 3.25 gives
     * "3.25". Used for discount thresholds, discount amounts and accumulated spending.
     */
    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    public ShopDetailHeadViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        LogoImage = itemView.findViewById(R.id.shop_logo);
        IntroductionText = itemView.findViewById(R.id.shop_description_tv);
        mLayoutPhone = itemView.findViewById(R.id.rl_phonenum);
        mLayoutLocation = itemView.findViewById(R.id.rl_location);
        MyBillLayout = itemView.findViewById(R.id.my_bill_layout);
        mShopAddress = itemView.findViewById(R.id.shop_address);
        ShopName = itemView.findViewById(R.id.shop_name);
        AlmezoText = itemView.findViewById(R.id.almezo_number);
        DistanceTv = itemView.findViewById(R.id.distance_tv);
        mShopBrowseCount = itemView.findViewById(R.id.shop_browse_count_tv);
        ShowFans = itemView.findViewById(R.id.fans_btn);
        mShopFavCount = itemView.findViewById(R.id.shop_fav_count_tv);
        FacePay = itemView.findViewById(R.id.action_face_pay);
        //占位
        PercentTv = itemView.findViewById(R.id.percent_tv);
        NextPercentTv = itemView.findViewById(R.id.next_percent);
        DiscountsLayout = itemView.findViewById(R.id.discounts_layout);
        TopPrivilege = itemView.findViewById(R.id.top_privilege_layout);
        UpgradeAmountLayout = itemView.findViewById(R.id.upgrade_amount_layout);
        PercentLayout = itemView.findViewById(R.id.percent_layout);
        DiscountTv = itemView.findViewById(R.id.discount_tv);
        MinPriceTv = itemView.findViewById(R.id.minPrice_tv);
        PercentTv = itemView.findViewById(R.id.percent_tv);
        UpgradeAmountTv = itemView.findViewById(R.id.upgrade_amount_tv);
        OrderCountTv = itemView.findViewById(R.id.order_count);


        // Six views send taps to onClick; the remaining views only display data.
        mLayoutPhone.setOnClickListener(this);
        mLayoutLocation.setOnClickListener(this);
        ShowFans.setOnClickListener(this);
        FacePay.setOnClickListener(this);
        LogoImage.setOnClickListener(this);
        MyBillLayout.setOnClickListener(this);
    }

    /**
     * A null shop only logs an error and leaves every view as it was. index selects which
     * sdp.shopDiscounts entry is shown, and is read only in the discount branch, where it must be
     * a valid index.
     */
    public void Bind(Context context, Shop shop, ShopDetailPrivilege sdp, int index) {
        if(shop == null){
            Log.e("ShopDetailHead", "Binding Shop with null");
        }else{
            OrderCountTv.setText("订单数：" + shop.OrderCount);
            mContext = context;

            // The context must implement DistanceProvider or this cast throws ClassCastException;
            // the cast runs even when no location is known.
            DistanceProvider distanceProvider = (DistanceProvider) mContext;
            // AppState keeps the coordinates as strings; Double.parseDouble throws
            // NumberFormatException on non-numeric text.
            if (!TextUtils.isEmpty(AppState.Lat) && !TextUtils.isEmpty(AppState.Lng)) {
                int meters = distanceProvider.getDistance(Double.parseDouble(AppState.Lat),
                        Double.parseDouble(AppState.Lng), shop.lat, shop.lng);

                // For example, 1560 m gives 1.56 and "1.6km", and 250 m gives "250m"; 100 m or
                // less sets no text, so the view keeps whatever it showed before.
                if (meters > 1000) {
                    DistanceTv.setText(new DecimalFormat("#.#").format(meters / 1000.0) + "km");
                } else if (meters > 100) {
                    DistanceTv.setText(meters + "m");
                }
            }

            //商店名称
            ShopName.setText(shop.name);

            // Qian MO number
            if (shop.almeZoNumber!=null&&!shop.almeZoNumber.trim().equals("")){
                // Used only when the number is non-null and not blank after trimming; otherwise a
                // fixed notice is shown.
                AlmezoText.setText("阡陌号：" + shop.almeZoNumber);
                AlmezoText.setTextColor(Color.parseColor("#f98b34"));
            }else{
                AlmezoText.setText("还未申请阡陌号");
            }

            // A negative count leaves the browse text unchanged.
            if(shop.browseCount >= 0){
                mShopBrowseCount.setText(shop.browseCount + "人浏览过该店");
            }

            // Stays null when the shop has no logo asset; a remote URL, when present, takes
            // priority over the category default.
            String logoUrl = null;
            if(shop.logoAsset != null){
                logoUrl = shop.logoAsset.remoteUrl;
            }

            //商店Logo
            if (logoUrl != null) {
                Glide.with(context)
                        .load(logoUrl)
                        .into(LogoImage);
            } else {
                // Without a remote URL, a default logo resource is looked up by category name; an
                // unknown category or a resource ID of 0 leaves the image unchanged.
                Category category = DataStore.from(mContext).GetCategory(shop.CategoryID);
                if (category != null) {
                    int logoID = CategoryUtils.GetDefaultLogo(category.name);
                    if (logoID != 0) {
                        LogoImage.setImageResource(logoID);
                    }
                }
            }

            //“面对面支付”按钮
            if (shop.alipayAccount != null && !shop.alipayAccount.isEmpty()) {
                // The face-to-face pay button appears only when the shop has a non-empty
                // alipayAccount.
                FacePay.setVisibility(View.VISIBLE);
            } else {
                FacePay.setVisibility(View.GONE);
            }

            //店家的自我描述
            if (shop.description == null || shop.description.trim().length() == 0) {
                IntroductionText.setText("商家还未填写介绍");
            } else {
                IntroductionText.setText(shop.description);
            }

            // Appending "" turns the number into text; TextView.setText with a plain int would be
            // treated as a string resource ID.
            mShopFavCount.setText(shop.favCount + "");
            mShopAddress.setText(shop.address);

            // The bill entry is shown only for shops whose isFav flag is set.
            if(shop.isFav){
                MyBillLayout.setVisibility(View.VISIBLE);
            }else{
                MyBillLayout.setVisibility(View.GONE);
            }

            //优惠方案
            if(sdp != null){
                // Checked in order: percent > 0, then a non-empty shopDiscounts, then a
                // description, then a positive accumulated amount. The first match chooses the
                // panel and hides the other two. If none matches, the whole privilege area is
                // hidden.
                TopPrivilege.setVisibility(View.VISIBLE);
                if(sdp.percent > 0){
                    PercentLayout.setVisibility(View.VISIBLE);
                    DiscountsLayout.setVisibility(View.GONE);
                    UpgradeAmountLayout.setVisibility(View.GONE);
                    PercentTv.setText(sdp.percent + "");
                    // With no description there is no next-level text, so both the next-percent
                    // and upgrade texts are hidden.
                    if(TextUtils.isEmpty(sdp.description)) {
                        NextPercentTv.setVisibility(View.GONE);
                        UpgradeAmountTv.setVisibility(View.GONE);
                    }else{
                        NextPercentTv.setText(sdp.description);
                        NextPercentTv.setVisibility(View.VISIBLE);
                    }
                }else if(sdp.shopDiscounts.size() > 0){
                    DiscountsLayout.setVisibility(View.VISIBLE);
                    PercentLayout.setVisibility(View.GONE);
                    UpgradeAmountLayout.setVisibility(View.GONE);
                    // For example, minPrice 100 and discount 20 give "满100.0" and "减20.0".
                    Privilege p = sdp.shopDiscounts.get(index);
                    MinPriceTv.setText("满" + priceFormat.format(p.minPrice));
                    DiscountTv.setText("减" + priceFormat.format(p.discount));
                }else if(!TextUtils.isEmpty(sdp.description)){
                    PercentLayout.setVisibility(View.GONE);
                    DiscountsLayout.setVisibility(View.GONE);
                    UpgradeAmountTv.setText(sdp.description);
                    UpgradeAmountTv.setVisibility(View.VISIBLE);
                    UpgradeAmountLayout.setVisibility(View.VISIBLE);
                }else if(sdp.amount > 0){
                    PercentLayout.setVisibility(View.GONE);
                    DiscountsLayout.setVisibility(View.GONE);
                    // For example, an amount of 350.5 is shown as "350.5" inside the spending
                    // sentence.
                    UpgradeAmountTv.setText("您已经累计消费：" + priceFormat.format(sdp.amount) + "元");
                    UpgradeAmountTv.setVisibility(View.VISIBLE);
                    UpgradeAmountLayout.setVisibility(View.VISIBLE);
                }else{
                    TopPrivilege.setVisibility(View.GONE);
                }
            }else{
                TopPrivilege.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) when the holder has no
            // current adapter position, so the listener may receive -1.
            mListener.onItemClick(view, getAdapterPosition());
        }
    }
}
