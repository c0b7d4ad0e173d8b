/*
 * A RecyclerView row holder that shows one product in the basket. The row has a selection checkbox
 * or an invalid label, the name with an optional SKU suffix, the price, the quantity from Basket,
 * and the image. Every interactive view sends its clicks to the same ItemClickListener with the
 * adapter position, so the listener tells actions apart by the clicked view. The minus and delete
 * buttons swap with each other depending on how many of the product are in the basket.
 */
package io.almezo.takeout.basket;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.AppState;
import io.almezo.common.Basket;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.takeout.R;

import java.text.DecimalFormat;

public class BasketProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView ProductName, ProductPrice, mEditProductCount, SkuName;
    private ImageView ProductImg;
    private ItemClickListener mItemClickListener;
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    /**
     * ProductItem is the click_container that BasketItemTouchListener disables while the row is
     * slid open.
     */
    private View ProductItem, mRemove, mAdd, mDelete, mChangeView, mSelectChecbox, mFailurLabel;




    /**
     * The listener is stored once, and every button below shares this holder as its click handler.
     */
    public BasketProductViewHolder(View view, ItemClickListener itemClickListener) {
        super(view);
        this.mItemClickListener = itemClickListener;
        ProductItem = view.findViewById(R.id.click_container);

        ProductImg = view.findViewById(R.id.product_img);

        ProductName = view.findViewById(R.id.product_name);
        ProductPrice = view.findViewById(R.id.product_price);
        mChangeView = view.findViewById(R.id.change_view);
        SkuName = view.findViewById(R.id.sku_name);
        mDelete = view.findViewById(R.id.order_product_count_delete);
        mRemove = view.findViewById(R.id.order_product_count_cut_down);
        mAdd = view.findViewById(R.id.order_product_count_cut_up);
        mEditProductCount = view.findViewById(R.id.basket_edit_product_count);
        mSelectChecbox = view.findViewById(R.id.product_checkbox);
        mFailurLabel = view.findViewById(R.id.failure_label);
        ProductItem.setOnClickListener(this);

        mSelectChecbox.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        // The delete button that a swipe to the left reveals (BasketItemTouchListener).
        view.findViewById(R.id.slide_delete).setOnClickListener(this);
        mRemove.setOnClickListener(this);
        mEditProductCount.setOnClickListener(this);
        mAdd.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row has just been
        // removed, so the listener should check for it.
        if (mItemClickListener != null) mItemClickListener.onItemClick(v, getAdapterPosition());
    }

    public void Bind(Product product, Context context) {
        if (product == null) return;

        // At a quantity of 1 or less, delete replaces minus. For example, a count of 1 shows
        // delete, and 3 shows minus.
        if (Basket.getCount(product) <= 1) {
            mRemove.setVisibility(View.GONE);
            mDelete.setVisibility(View.VISIBLE);
        }
        else {
            mRemove.setVisibility(View.VISIBLE);
            mDelete.setVisibility(View.GONE);

        }

        // When state is false, both the change controls and the checkbox are hidden, and the
        // failure label is shown in place of the checkbox.
        if (product.state) {
            mChangeView.setVisibility(View.VISIBLE);
        }
        else {
            mChangeView.setVisibility(View.GONE);
        }

        if (product.state) {
            mSelectChecbox.setVisibility(View.VISIBLE);
            mFailurLabel.setVisibility(View.GONE);
        }
        else {
            mSelectChecbox.setVisibility(View.GONE);
            mFailurLabel.setVisibility(View.VISIBLE);
        }

        // The checkbox uses the view's selected state, not a checked state, to mirror isSelect.
        if (product.isSelect) {
            mSelectChecbox.setSelected(true);
        } else {
            mSelectChecbox.setSelected(false);
        }

        String name = product.name;
        // The SKU name is shown beside the product name in parentheses, and the view is hidden
        // when there is no SKU.
        if (product.sku != null) {
            SkuName.setText("(" + product.sku.name + ")");
            SkuName.setVisibility(View.VISIBLE);
        } else {
            SkuName.setVisibility(View.GONE);
        }

        ProductName.setText(name);

        // The SKU price takes precedence over the product price. For example, a SKU price of 12.5
        // shows "12.5 元".
        ProductPrice.setText(priceFormat.format(product.sku != null ? product.sku.price : product.price) + " 元");
        mEditProductCount.setText(Basket.getCount(product)+"");
        if (product.mainPicture != null) {

            String imageUrl = product == null ? null : (product.mainPicture == null ? null
                    : product.mainPicture + AppState.PICTURE_SMALL);
            if (imageUrl != null) {
                Glide.with(context).load(imageUrl).
                        diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ProductImg);
                } else {
                    ProductImg.setImageResource(R.drawable.img_product_dft);
                }
            } else {
                // Clearing Glide first stops a pending load for a recycled row from overwriting
                // the default image.
                Glide.clear(ProductImg);
                ProductImg.setImageResource(R.drawable.img_product_dft);
            }
        }
    }
