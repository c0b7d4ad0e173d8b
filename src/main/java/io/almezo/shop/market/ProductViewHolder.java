/*
 * Shows one product in a reusable list row. The constructor looks up the child views once and
 * makes the holder the click handler for the whole item view. Bind runs each time the row is
 * reused. It sets the stock text and hides the remove and count controls. It loads a small picture
 * or clears the image. It then picks a price range, a single price or an ask-in-shop text, and
 * that last case also hides the add control. A click passes the row position to up to two optional
 * listeners.
 */
package io.almezo.shop.market;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.AppState;
import io.almezo.common.ItemClickAnimationListener;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.shop.R;

import java.text.DecimalFormat;

public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Prints one or two decimals: 12 gives "12.0", 1.239 gives "1.24" and 0.5 gives "0.5". The
     * format is shared by every holder.
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    public ItemClickListener mListener;
    public ImageView product_image;
    public TextView product_name, product_price, original_price, count, sellNum;
    public View add, remove, shelfItem;
    public ItemClickAnimationListener mAnimationListener;

    public ProductViewHolder(View view, ItemClickListener listener, ItemClickAnimationListener animationListener) {
        super(view);
        mListener = listener;
        mAnimationListener = animationListener;
        product_image = view.findViewById(R.id.commodity_image);
        product_name = view.findViewById(R.id.commodity_name_tv);
        product_price = view.findViewById(R.id.commodity_price_tv);
        original_price = view.findViewById(R.id.origin_price_tv);
        count = view.findViewById(R.id.product_count);
        sellNum = view.findViewById(R.id.commodity_sell_num);

        add = view.findViewById(R.id.action_add);
        remove = view.findViewById(R.id.action_remove);
        shelfItem = view.findViewById(R.id.commodity_item);

        shelfItem.setOnClickListener(this);
    }

    public void Bind(Product product, Context context) {

        sellNum.setText("库存：" + product.num);
        remove.setVisibility(View.GONE);
        count.setVisibility(View.GONE);
        if (product.mainPicture != null) {
            // Skipping both the memory and disk caches means every bind fetches the picture again.
            Glide.with(context).load(product.mainPicture + AppState.PICTURE_SMALL).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(product_image);
        } else {
            // The pending request is cleared before the drawable is removed, so a load started for
            // this row's earlier product cannot land here later.
            Glide.clear(product_image);
            product_image.setImageDrawable(null);
        }
        product_name.setText(String.valueOf(product.name));
        //如果有最大值显示区间价否则显示具体价
        if (product.maxPrice > 0) {
            // A positive maxPrice always wins. For example, price 10 with maxPrice 25.5 shows
            // "10.0 ~ 25.5 元".
            product_price.setText(priceFormat.format(product.price) + " ~ " + priceFormat.format(product.maxPrice) + " 元");
            // Visibility is restored because a reused row may still have add hidden from an
            // earlier product with no price.
            if (add.getVisibility() == View.GONE) {
                add.setVisibility(View.VISIBLE);
            }
        } else if (product.price > 0) {
            product_price.setText(priceFormat.format(product.price) + " 元");
            if (add.getVisibility() == View.GONE) {
                add.setVisibility(View.VISIBLE);
            }
        } else {
            // Used when both prices are zero or below. Clearing original_price here has no lasting
            // effect, because the unit check below always sets it again.
            product_price.setText("店询");
            original_price.setText("");
            if (add.getVisibility() != View.GONE) {
                add.setVisibility(View.GONE);
            }
        }
        // Runs after every price branch, so a unit "kg" shows "/kg" even when the price text is
        // "店询".
        if (!TextUtils.isEmpty(product.unit)) {
            original_price.setText("/" + product.unit);
        } else {
            original_price.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getPosition());
        }
        if (mAnimationListener != null) {
            // The animation listener gets the same view and position, plus the product image view.
            mAnimationListener.onItemClick(v, product_image, getPosition());
        }
    }
}
