/*
 * Renders one product line on the checkout list, and also the summary rows named "小计" and "运费".
 * Those rows hide the quantity and restyle the price. The price comes from the SKU when there is
 * one. The quantity is read from Basket only in basket mode.
 */
package io.almezo.order.basket;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.Basket;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.order.R;

import java.text.DecimalFormat;

public class PrepayProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private View ProductItem;

    private TextView ProductName;
    private TextView ProductSkuName;
    private TextView ProductPrice;
    private TextView ProductNum;

    /**
     * The layout's own price colours, saved so each Bind can undo the red set for a "小计" row on a
     * recycled holder.
     */
    private ColorStateList defaultPriceColors;

    /**
     * Prints at least one integer digit and one or two decimals, e.g. 5 becomes "5.0" and 3.456
     * becomes "3.46".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private ItemClickListener mItemClickListener;

    private boolean isBasket;

    public PrepayProductViewHolder(View v, ItemClickListener l, boolean mIsBasket) {

        super(v);

        isBasket = mIsBasket;

        mItemClickListener = l;
        ProductItem     = v.findViewById(R.id.click_container);
        ProductName     = v.findViewById(R.id.product_name);
        ProductSkuName  = v.findViewById(R.id.sku_name);
        ProductPrice    = v.findViewById(R.id.product_price);
        ProductNum      = v.findViewById(R.id.product_num);
        defaultPriceColors = ProductPrice.getTextColors();

        // Only the click container forwards taps, with the holder's adapter position.
        ProductItem.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(view, getAdapterPosition());
        }

    }

    public void Bind(Product product, Context context) {

        // A null product leaves the holder showing whatever it was last bound to.
        if (product == null) return;

        String name = product.name;
        ProductName.setText(name);
        if (product.sku != null) {
            // Shown again: a recycled holder may have hidden it for a 运费 or 小计 row.
            ProductSkuName.setVisibility(View.VISIBLE);
            ProductSkuName.setText("(" + product.sku.name + ")");
        } else {
            ProductSkuName.setVisibility(View.GONE);
        }

        double price = product.price;
        // The SKU price overrides the product price.
        if (product.sku != null) {
            price = product.sku.price;
        }
        ProductPrice.setText(priceFormat.format(price) + " 元");
        ProductPrice.setTextColor(defaultPriceColors);


        // Summary rows hide the quantity. "小计" turns red. For "运费", a negative price shows
        // "暂不能配送", zero shows "免邮", and a positive price keeps the formatted amount.
        if (product.name.equals("小计") || product.name.equals("运费")) {
            ProductNum.setVisibility(View.GONE);
            if (product.name.equals("小计")) {
                ProductPrice.setTextColor(0xFFFF0000);
            } else {
                if(price < 0.0){
                    ProductPrice.setText("暂不能配送");
                }else if(price == 0.0){
                    ProductPrice.setText("免邮");
                }
            }
        } else {
            ProductNum.setVisibility(View.VISIBLE);
            // Outside basket mode the quantity text is not set here.
            if (isBasket) {
                ProductNum.setText("" + Basket.getCount(product));
            }
        }
    }


}
