/*
 * Fills a product row in a shop detail list. The constructor finds the views once and sets a click
 * handler on the product_item view, which reports the row position. bind writes the unit price,
 * name, price and unit, the sold-out label, the payment count and the picture. A null product
 * leaves the row showing whatever the last bind wrote.
 */
package io.almezo.shop.products;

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
import io.almezo.shop.R;

import java.text.DecimalFormat;

public class ShopDetailProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * One or two decimals: 7 gives "7.0" and 1.239 gives "1.24".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private static final QmDateFormatter dateFormatter = new QmDateFormatter();
    private ItemClickListener mItemClickListener;
    private ImageView mImage, mSoldOutLabel;
    private TextView mName, mPrice, mUnivalence, mSellNum, mUnitsTv;
    private View mItem;
    private boolean mBool;



    public ShopDetailProductViewHolder(View itemView, ItemClickListener mItemClickListener, boolean v) {
        super(itemView);
        this.mItemClickListener = mItemClickListener;
        mBool = v;

        mImage = itemView.findViewById(R.id.image);
        mName = itemView.findViewById(R.id.name_text);
        mPrice = itemView.findViewById(R.id.price_text);
        mUnivalence = itemView.findViewById(R.id.univalence_tv);
        mSellNum = itemView.findViewById(R.id.sell_num);
        mItem = itemView.findViewById(R.id.product_item);
        mSoldOutLabel = itemView.findViewById(R.id.label_sold_out);
        mUnitsTv = itemView.findViewById(R.id.units_text);

        mItem.setOnClickListener(this);
    }

    public void bind(Context context, Product product){
        if(product == null){
            return;
        }
        // When unitPrice is null only the text is cleared, and the visibility stays as the layout
        // or an earlier bind left it.
        if(product.unitPrice != null){
            mUnivalence.setText(product.unitPrice);
            mUnivalence.setVisibility(View.VISIBLE);
        }else {
            mUnivalence.setText("");
        }
        mName.setText(product.name);
        // The number and the currency and unit are in separate views. For example, price 9.9 with
        // unit "kg" shows "9.9" beside "元/kg".
        mPrice.setText(priceFormat.format(product.price));
        if(product.unit != null){
            mUnitsTv.setText("元/"+product.unit);
        }else{
            mUnitsTv.setText("元");
        }
        // Only a stock of exactly zero shows the sold-out label. Any other value, negative ones
        // included, hides it.
        if(product.num == 0){
            mSoldOutLabel.setVisibility(View.VISIBLE);
        }else {
            mSoldOutLabel.setVisibility(View.GONE);
        }
        // The null check lets a layout without a sell_num view still bind.
        if(mSellNum != null){
            mSellNum.setText(product.sellNum+"人付款");
        }
        if(product.mainPicture != null){
            // SOURCE caches the downloaded original on disk.
            Glide.with(context).load(product.mainPicture + AppState.PICTURE_SMALL_MID).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mImage);
        }else {
            // Clears any load still running for this reused row, then shows the default product
            // drawable.
            Glide.clear(mImage);
            mImage.setImageResource(R.drawable.img_product_dft);
        }
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, getPosition());
        }
    }

}
