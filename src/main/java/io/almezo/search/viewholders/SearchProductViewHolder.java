/*
 * Fills one list row that shows up to two products side by side, each with a name, a price text
 * and an image. The adapter calls bind with the pair for a row. The first product is always drawn,
 * and the second slot is hidden when it is null. Taps on either product area go to the shared
 * ItemClickListener with the row's adapter position, so the listener tells the two products apart
 * by the id of the clicked view.
 */
package io.almezo.search.viewholders;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Asset;
import io.almezo.models.Product;
import io.almezo.search.R;

import java.text.DecimalFormat;

public class SearchProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{

    public static final String TAG = "SearchProductViewHolder";
    private ItemClickListener mListener;

    /**
     * Gives one or more integer digits and one or two decimals, so 12 shows as "12.0" and 3.456 as
     * "3.46"; this one instance is shared by every holder.
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private View mProduct1Layout;
    private TextView mProduct1Name;
    private ImageView mProduct1Image;
    private TextView mProduct1Price;

    private View mProduct2Layout;
    private TextView mProduct2Name;
    private ImageView mProduct2Image;
    private TextView mProduct2Price;

    public SearchProductViewHolder(View itemView, ItemClickListener listener)
    {
        super(itemView);
        mListener = listener;
        mProduct1Layout = itemView.findViewById(R.id.product1_layout);
        mProduct1Name = itemView.findViewById(R.id.product1_name);
        mProduct1Image = itemView.findViewById(R.id.product1_image);
        mProduct1Price = itemView.findViewById(R.id.product1_price);

        mProduct2Layout = itemView.findViewById(R.id.product2_layout);
        mProduct2Name = itemView.findViewById(R.id.product2_name);
        mProduct2Image = itemView.findViewById(R.id.product2_image);
        mProduct2Price = itemView.findViewById(R.id.product2_price);

        // Both product areas use this holder as their click handler, and onClick passes on the
        // clicked view itself.
        mProduct1Layout.setOnClickListener(this);
        mProduct2Layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (mListener != null)
        {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * product1 must not be null, because bindProduct1 reads its fields without a check.
     */
    public void bind(Context context, Product product1, Product product2)
    {
        bindProduct1(context, product1);
        if (product2 == null)
        {
            // INVISIBLE keeps the empty slot's space in the layout; VISIBLE is set again below
            // because a recycled holder may have been hidden for an earlier row.
            mProduct2Layout.setVisibility(View.INVISIBLE);
        }
        else
        {
            mProduct2Layout.setVisibility(View.VISIBLE);
            bindProduct2(context, product2);
        }
    }

    private void bindProduct1(Context context, Product product)
    {
        // bind data
        mProduct1Name.setText(product.name);
        // A price of 0 shows a fixed placeholder text instead of a number. Otherwise a nonzero
        // maxPrice turns the price into a range, so price 5 and maxPrice 9.9 give "5.0 ~ 9.9 元".
        if (product.price == 0)
        {
            mProduct1Price.setText("店询");
        }
        else if (product.maxPrice == 0)
        {
            mProduct1Price.setText(priceFormat.format(product.price) + " 元");
        }
        else
        {
            mProduct1Price.setText(priceFormat.format(product.price) + " ~ "
                    + priceFormat.format(product.maxPrice) + " 元");
        }

        String imageUrl = (product.asset != null) ? product.asset.remoteUrl : null;

        if (imageUrl != null)
        {
            Glide.with(context)
                    .load(imageUrl)
                    .into(mProduct1Image);
        }
        else
        {
            // Clearing cancels any Glide load still pending for this recycled view, so an image
            // from an earlier row cannot land over the default drawable.
            Glide.clear(mProduct1Image);
            mProduct1Image.setImageResource(R.drawable.img_product_dft);
        }
    }

    /**
     * Applies the same price and image rules as bindProduct1 to the second slot's views.
     */
    private void bindProduct2(Context context, Product product)
    {
        // bind data
        mProduct2Name.setText(product.name);
        if (product.price == 0)
        {
            mProduct2Price.setText("店询");
        }
        else if (product.maxPrice == 0)
        {
            mProduct2Price.setText(priceFormat.format(product.price) + " 元");
        }
        else
        {
            mProduct2Price.setText(priceFormat.format(product.price) + " ~ "
                    + priceFormat.format(product.maxPrice) + " 元");
        }

        String imageUrl = (product.asset != null) ? product.asset.remoteUrl : null;
        if (imageUrl != null)
        {
            Glide.with(context)
                    .load(imageUrl)
                    .into(mProduct2Image);
        }
        else
        {
            Glide.clear(mProduct2Image);
            mProduct2Image.setImageResource(R.drawable.img_product_dft);
        }
    }
}
