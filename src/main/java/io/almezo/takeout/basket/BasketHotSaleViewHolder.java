/*
 * A RecyclerView row holder that shows one product card: name, formatted price, unit, image, sales
 * counts, unit price and shop name. Group-buy products also show a sold count. A sold-out label
 * appears when the stock count is zero. Clicks on the card go to an optional ItemClickListener
 * together with the holder's position.
 */
package io.almezo.takeout.basket;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.AppState;
import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Product;
import io.almezo.takeout.R;

import java.text.DecimalFormat;

public class BasketHotSaleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView mName, mPrice, mUnitsTv;
    private ImageView mImage;
    /**
     * The price has at least one digit before the point and one to two digits after it. For
     * example, 3 gives "3.0", 12.5 gives "12.5" and 1.25 gives "1.25".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private ItemClickListener mItemClickListener;
    private TextView mShopName, mUnivalence, mSellNum, mGroupSaleNumTv;
    private View mItem;
    private ImageView mSoldOutLabel;
    private static final QmDateFormatter dateFormatter = new QmDateFormatter();

    public BasketHotSaleViewHolder(@NonNull View itemView, ItemClickListener itemClickListener) {
        super(itemView);
        this.mItemClickListener = itemClickListener;
        mImage = itemView.findViewById(R.id.image);
        mName = itemView.findViewById(R.id.name_text);
        mPrice = itemView.findViewById(R.id.price_text);
        mShopName = itemView.findViewById(R.id.shop_name_tv);
        mUnivalence = itemView.findViewById(R.id.univalence_tv);
        mSellNum = itemView.findViewById(R.id.sell_num);
        mGroupSaleNumTv = itemView.findViewById(R.id.group_sale_num);
        mUnitsTv = itemView.findViewById(R.id.units_text);
        mItem = itemView.findViewById(R.id.product_item);
        mSoldOutLabel = itemView.findViewById(R.id.label_sold_out);
        // Only the inner product_item view reacts to clicks, not the whole itemView.
        mItem.setOnClickListener(this);
    }

    public void bind(Context context, Product product) {
        // A null product leaves the row showing whatever it was bound to before.
        if (product == null) return;


            // Only "GroupBuy" shows the sold count. Any other type, or a null type, hides that
            // count, so a recycled row does not keep it.
            if (product.productType != null) {
                if (product.productType.equals("GroupBuy")) {
                    mGroupSaleNumTv.setVisibility(View.VISIBLE);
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
        mPrice.setText(priceFormat.format(product.price));

        if (product.unit != null) {
            mUnitsTv.setText("元/" + product.unit);
        } else {
            mUnitsTv.setText("元");
        }

        // A stock count of exactly zero shows the sold-out label. Any other value, including a
        // negative one, hides it.
        if (product.num == 0) {
            mSoldOutLabel.setVisibility(View.VISIBLE);
        } else {
            mSoldOutLabel.setVisibility(View.GONE);
        }



        // The image URL is mainPicture plus the AppState size suffix. Without a picture, clearing
        // Glide cancels any pending load, so a recycled row cannot later receive the previous
        // product's image.
        if (product.mainPicture != null) {
            Glide.with(context).load(product.mainPicture + AppState.PICTURE_SMALL_MID)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mImage);
        } else {
            Glide.clear(mImage);
            mImage.setImageResource(R.drawable.qm_logo_gray);
        }

        // This view is checked for null because the layout may not contain it.
        if (mSellNum != null) mSellNum.setText(product.sellNum + "人付款");

        // When unitPrice is null the text is cleared, but the view's visibility is left as it was.
        if (product.unitPrice != null) {
            mUnivalence.setText(product.unitPrice);
            mUnivalence.setVisibility(View.VISIBLE);
        } else {
            mUnivalence.setText("");
        }

        // product.shop must be non-null, or this line throws.
        mShopName.setText("【" + product.shop.name + "】");

    }

    @Override
    public void onClick(View v) {
        // Reports the clicked view and this holder's position. If no listener is set, the click is
        // ignored.
        if (mItemClickListener != null) mItemClickListener.onItemClick(v,  this.getPosition());
    }
}
