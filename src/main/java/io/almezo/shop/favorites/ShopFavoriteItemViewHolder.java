/*
 * Holds the views of one favorite-shop row and binds a ShopPreference into them. The constructor
 * looks each view up once and routes taps on the click container, the delete label and the top
 * label to one onClick. onClick passes the tapped view and the adapter position to the
 * ItemClickListener, so the receiver tells the three apart by view id. bind sets the name, order
 * count and logo.
 */
package io.almezo.shop.favorites;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.AppState;
import io.almezo.common.ItemClickListener;
import io.almezo.models.ShopPreference;
import io.almezo.shop.R;

import java.text.DecimalFormat;

/**
 * 收藏中店铺组件
 */
public class ShopFavoriteItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public static final String TAG = "ShopFavoriteItemViewHolder";
    /**
     * Static, so all holders share one instance; the pattern gives one or two decimals, e.g. 3.456
     * becomes "3.46" and 3 becomes "3.0".
     */
    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    public ItemClickListener mListener;

    public TextView ShopName;
    public TextView DiscountOrAmount;
    public ImageView ShopImage;
    public View IconVisit;
    public View IconPay;
    public View PercentLayout;
    public TextView PercentTv;
    public TextView Delete;
    public TextView Top;
    public View ClickContainer;
    public View ShopItem;
    public TextView mOrderCount;

    public ShopFavoriteItemViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;

        ShopName = itemView.findViewById(R.id.name_text);
        DiscountOrAmount = itemView.findViewById(R.id.discount_amount_tv);
        mOrderCount = itemView.findViewById(R.id.order_count_tv);
        ShopImage = itemView.findViewById(R.id.shop_image);
        ClickContainer = itemView.findViewById(R.id.click_container);
        ShopItem = itemView.findViewById(R.id.shop_item);
        IconVisit = itemView.findViewById(R.id.visit_icon);
        IconPay = itemView.findViewById(R.id.pay_icon);
        PercentLayout = itemView.findViewById(R.id.vip_percent_layout);
        PercentTv = itemView.findViewById(R.id.vip_percent_tv);
        Delete = itemView.findViewById(R.id.item_cancel);
        Top = itemView.findViewById(R.id.item_top);
        ClickContainer.setOnClickListener(this);
        Delete.setOnClickListener(this);
        Top.setOnClickListener(this);
    }

    /**
     * 组建单击监听
     * @param v 单击的对象
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no
            // current position, such as during removal, and that value is passed on unchanged.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * 页面数据绑定
     * @param context 上下文
     * @param shopPreference 店铺数据
     */
    public void bind(Context context, ShopPreference shopPreference) {
        // A null preference returns early, leaving the row with whatever the previous bind put
        // there.
        if (shopPreference == null) {
            return ;
        }

        ShopName.setText(shopPreference.shop.name);
        mOrderCount.setText("订单量："+shopPreference.shop.orderCount);
        // Views are reused across rows, so the default image and the gray text color are set on
        // every bind before the logo loads.
        ShopImage.setImageResource(R.drawable.img_product_dft);
        DiscountOrAmount.setTextColor(Color.parseColor("#999999"));

        if (shopPreference.shop.logo != null) {
            String logoURL = shopPreference.shop.logo + AppState.PICTURE_SMALL;
            Glide.with(context)
                    .load(logoURL)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(ShopImage);
        } else {
            // The placeholder also goes through Glide, which replaces any earlier Glide request
            // still pending on this reused ImageView.
            Glide.with(context)
                    .load(R.drawable.qm_logo_gray)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(ShopImage);
        }
    }
}
