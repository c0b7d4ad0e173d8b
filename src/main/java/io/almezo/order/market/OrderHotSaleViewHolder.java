/*
 * Fills one hot-sale product card with the name, the price and its unit, a sold-out label, the
 * image, the buyer count, the unit price and the shop name. For "GroupBuy" products it also shows
 * a sold count. Since holders are recycled, bind sets the visibility of the label views each time.
 * Taps on the product item go to the listener with the holder's position.
 */
package io.almezo.order.market;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.AppState;
import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Product;
import io.almezo.order.R;

import java.text.DecimalFormat;

public class OrderHotSaleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView mImage;
    private ImageView mSoldOutLabel;

    private TextView mName;
    private TextView mPrice;
    private TextView mUnitsTv;
    private TextView mUnivalence;   // 单方价
    private TextView mSellNum;      // 付款人数
    private TextView mShopName;//店铺
    private TextView mGroupSaleNumTv;//已售


    /**
     * Prints at least one integer digit and one or two decimals, e.g. 12 becomes "12.0".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private static final QmDateFormatter dateFormatter = new QmDateFormatter();

    private ItemClickListener mItemClickListener;

    private View mItem;


    public OrderHotSaleViewHolder(View v, ItemClickListener listener) {
        super(v);

        this.mItemClickListener = listener;

        mImage = v.findViewById(R.id.image);
        mName = v.findViewById(R.id.name_text);
        mPrice = v.findViewById(R.id.price_text);
        mShopName = v.findViewById(R.id.shop_name_tv);
        mUnivalence = v.findViewById(R.id.univalence_tv);
        mSellNum = v.findViewById(R.id.sell_num);
        mGroupSaleNumTv = v.findViewById(R.id.group_sale_num);
        mUnitsTv = v.findViewById(R.id.units_text);

        mItem = v.findViewById(R.id.product_item);
        mSoldOutLabel = v.findViewById(R.id.label_sold_out);

        mItem.setOnClickListener(this);


    }

    public void bind(Context context, Product product) {

        // A null product leaves the card as last bound.
        if (product == null) {
            return;
        }
        // With no productType, the sold-count label is hidden.
        if (product.productType != null) {

            // Only "GroupBuy" products show the sold count; other types hide it.
            if (product.productType.equals("GroupBuy")) {
                mGroupSaleNumTv.setVisibility(View.VISIBLE);
                // Example: almezoSellNum 12 with unit "斤" shows "已售12斤".
                mGroupSaleNumTv.setText("已售" + product.almezoSellNum + (product.unit != null ? product.unit : ""));
            } else {
                mGroupSaleNumTv.setVisibility(View.GONE);
            }

            if (product.productType.equals("LimitBuy")) {

            }
        } else {
            mGroupSaleNumTv.setVisibility(View.GONE);
        }

        mName.setText(product.name);
        // Formatted with priceFormat; the unit text is set separately below.
        mPrice.setText(priceFormat.format(product.price));

        if (product.unit != null) {
            // Example: unit "斤" shows "元/斤"; with no unit only "元" is shown.
            mUnitsTv.setText("元/" + product.unit);
        } else {
            mUnitsTv.setText("元");
        }

        // The sold-out label shows only when num is exactly 0.
        if (product.num == 0) {
            mSoldOutLabel.setVisibility(View.VISIBLE);
        } else {
            mSoldOutLabel.setVisibility(View.GONE);
        }

        if (product.mainPicture != null) {
            // Loads the mid-size image variant, skips the memory cache and stores the source on
            // disk.
            Glide.with(context)
                    .load(product.mainPicture + AppState.PICTURE_SMALL_MID)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(mImage);
        } else {
            // Clearing first cancels any pending load for this ImageView, so it cannot overwrite
            // the placeholder later.
            Glide.clear(mImage);
            mImage.setImageResource(R.drawable.qm_logo_gray);
        }

        // findViewById returns null when the layout has no sell_num view, so the buyer count is
        // set only when the view exists.
        if (mSellNum != null) {
            mSellNum.setText(product.sellNum + "人付款");
        }

        // With no unit price the text is emptied but its visibility is left as it was.
        if (product.unitPrice != null) {
            mUnivalence.setText(product.unitPrice);
            mUnivalence.setVisibility(View.VISIBLE);
        } else {
            mUnivalence.setText("");
        }
        // The shop name is wrapped in 【】; product.shop must be non-null here.
        mShopName.setText("【" + product.shop.name + "】");

    }

    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            // Passes the holder's position from getPosition together with the tapped view.
            mItemClickListener.onItemClick(view, getPosition());
        }
    }
}
