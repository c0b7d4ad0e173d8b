/*
 * Row holder for one basket product in the checkout list. It shows the name with its unit, the
 * price and the basket count, and forwards taps on the add, remove and count controls to the
 * listener along with the adapter position.
 */
package io.almezo.order.basket;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.ShopBasket;
import io.almezo.order.R;

import java.text.DecimalFormat;

public class MarketShopSubmitOrderProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ItemClickListener mItemClickListener;
    private TextView ProductName;
    private TextView ProductPrice;
    private ImageView mAdd;
    private ImageView mRemove;
    private TextView mEditText;
    private View mNums;
    private final ColorStateList mDefaultPriceColor;
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    public MarketShopSubmitOrderProductViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mItemClickListener = listener;
        ProductName = itemView.findViewById(R.id.product_name);
        ProductPrice = itemView.findViewById(R.id.product_price);
        mAdd = itemView.findViewById(R.id.add_btn);
        mRemove = itemView.findViewById(R.id.remove_btn);
        mEditText = itemView.findViewById(R.id.product_num_et);
        mNums = itemView.findViewById(R.id.nums);
        // The layout's own price colours are saved so that a reused row that last showed the red
        // total can be restored.
        mDefaultPriceColor = ProductPrice.getTextColors();
        mAdd.setOnClickListener(this);
        mRemove.setOnClickListener(this);
        mEditText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener!=null)
            mItemClickListener.onItemClick(v,getAdapterPosition());
    }

    public void Bind(Product product, Context context) {
        if(product!=null) {
            if(TextUtils.isEmpty(product.unit)) {
                ProductName.setText(product.name);
            } else {
                ProductName.setText(product.name+"/"+product.unit);
            }
            // The ##0.0# pattern gives one or two decimals, so 5 shows as 5.0 and 3.456 as 3.46.
            ProductPrice.setText(priceFormat.format(product.price)+" 元");
            // The row named 合计 is the total row, shown with a red price and its count controls
            // hidden. Every other row resets the colour and visibility, because holders are reused
            // across rows.
            if(!product.name.equals("合计")) {
                ProductPrice.setTextColor(mDefaultPriceColor);
                mNums.setVisibility(View.VISIBLE);
                mEditText.setVisibility(View.VISIBLE);
                mEditText.setText(""+ShopBasket.getCount(product));
            } else {
                ProductPrice.setTextColor(Color.RED);
                mNums.setVisibility(View.INVISIBLE);
            }
        }
    }
}
