/*
 * Binds one time-limited product into a row: the name with an optional unit, a Glide image, the
 * current price, a struck-through original price, the remaining quantity and a remaining-time text
 * from QmDateFormatter. Clicks on the row container reach the shared ItemClickListener with the
 * adapter position, but only while the product has stock, because bind attaches or removes that
 * listener on every call.
 */
package io.almezo.shop.detail;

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

public class ShopTimeProductViewHolder
    extends RecyclerView.ViewHolder
    implements View.OnClickListener {
        
    /**
     * The pattern keeps one or two decimals: 3 shows as "3.0", 12.5 as "12.5" and 2.456 as "2.46".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private QmDateFormatter dateFormatter = new QmDateFormatter();
    public ItemClickListener mListener;
    public TextView mProductName;
    public TextView mProductPrice;
    public TextView mProductOriginPrice;
    public TextView mProductNum;
    public TextView mBuy;
    public TextView mTimeRemaining;
    public ImageView mProductImg;
    public View mItem;

    public ShopTimeProductViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        mProductName = itemView.findViewById(R.id.time_product_name);
        mProductPrice = itemView.findViewById(R.id.time_product_price);
        mProductOriginPrice = itemView.findViewById(R.id.time_product_origin_price);
        mProductNum= itemView.findViewById(R.id.time_product_num);
        mBuy = itemView.findViewById(R.id.time_buy_bt);
        mTimeRemaining = itemView.findViewById(R.id.time_remaining_tv);
        mProductImg = itemView.findViewById(R.id.time_product_img);
        mItem = itemView.findViewById(R.id.sale_product_item);
        // Strike-through is set once here because the flag stays on the view across rebinds;
        // OR-ing keeps any paint flags already present.
        mProductOriginPrice.setPaintFlags(mProductOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Sends the holder's adapter position at click time, so the listener can index its own
            // list with it.
            mListener.onItemClick(v, getAdapterPosition());
        }    
    }

    public void bind(Context context, Product product) {
        if (!TextUtils.isEmpty(product.unit))
            mProductName.setText(product.name + "/" + product.unit);
        else
            mProductName.setText(product.name);
        // Without an asset a null load is still issued, so a recycled row does not keep the
        // previous product's picture.
        if (product.asset != null) {
            Glide
            .with(context)
            .load(product.asset.remoteUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(mProductImg);
        } else {
            Glide
            .with(context)
            .load((String) null)
            .into(mProductImg);
        }
        mProductPrice.setText(priceFormat.format(product.price) + " \u5143");
        // Only a positive original price is shown; zero or below hides the view so it takes no
        // space.
        if (product.originPrice > 0) {
            mProductOriginPrice.setVisibility(View.VISIBLE);
            mProductOriginPrice.setText(priceFormat.format(product.originPrice) + " \u5143");
        }else {
            mProductOriginPrice.setVisibility(View.GONE);
        }
        mProductNum.setText("剩余数量："+product.num);
        mTimeRemaining.setText(dateFormatter.FormatTimeProductDate(product.expireTime));
        // Both branches set every state, since recycled holders keep whatever the last bind left.
        // With zero stock the buy button is disabled, row clicks stop and the remaining-time text
        // is hidden but keeps its space.
        if(product.num == 0)
        {
            mBuy.setEnabled(false);
            mItem.setOnClickListener(null);
            mTimeRemaining.setVisibility(View.INVISIBLE);
        }else {
            mBuy.setEnabled(true);
            mItem.setOnClickListener(this);
            mTimeRemaining.setVisibility(View.VISIBLE);
        }
    }
    
}
