/*
 * Fills one ticket row with picture, title, price hint and validity dates. Usable tickets get
 * enabled views, a full-colour picture and a visible selection marker. Unusable ones get disabled
 * views, a grayscale picture and a hidden marker. Clicks on the item view are forwarded to the
 * listener with the row's adapter position.
 */
package io.almezo.personal.producttickets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.ProductTicket;
import io.almezo.personal.R;

import java.text.DecimalFormat;

import jp.wasabeef.glide.transformations.GrayscaleTransformation;

public class ProductTicketViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {
    private View ProductTicketItem;

    private ImageView Pic;
    private TextView Time;
    private TextView Title;
    private ImageView mIsSelect;
    private TextView Tint;

    public ItemClickListener mListener;


    public ProductTicketViewHolder(View itemView, ItemClickListener itemClickListener) {
        super(itemView);
        mListener = itemClickListener;

        Pic = itemView.findViewById(R.id.pic);
        Time = itemView.findViewById(R.id.time);
        Title = itemView.findViewById(R.id.title);
        Tint = itemView.findViewById(R.id.tint);
        ProductTicketItem = itemView.findViewById(R.id.product_ticket_item);
        mIsSelect = itemView.findViewById(R.id.is_select);

        // Only the item view listens, so onClick always reports that view and the fragment's id
        // check passes.
        ProductTicketItem.setOnClickListener(this);
    }

    public void bind(Context context, ProductTicket ProductTicket) {
        if (ProductTicket == null) {
            return;
        }
        //判断商品卷是否可用，是否显示可用图标
        if (ProductTicket.usable) {
            ProductTicketItem.setEnabled(true);
            Time.setEnabled(true);
            Title.setEnabled(true);
            Glide.with(context).load(ProductTicket.picture).into(Pic);
            mIsSelect.setVisibility(View.VISIBLE);
        } else {
            ProductTicketItem.setEnabled(false);
            Time.setEnabled(false);
            Title.setEnabled(false);
            // Converts the picture to grayscale through Glide's shared bitmap pool to mark the
            // ticket as unusable.
            Glide.with(context).load(ProductTicket.picture).bitmapTransform(new GrayscaleTransformation(Glide.get(context).getBitmapPool())).into(Pic);
            mIsSelect.setVisibility(View.GONE);
        }
        //判断是否被选中
        if (ProductTicket.isSelect) {
            mIsSelect.setSelected(true);
        } else {
            mIsSelect.setSelected(false);
        }
        // The optional-digit pattern drops trailing zeros and the decimal point, so 12.50 prints
        // as "12.5" and 10.0 as "10", with up to eleven fraction digits.
        DecimalFormat df = new DecimalFormat("###################.###########");
        Tint.setText(df.format(ProductTicket.price) + "元立购");
        // The title joins the product name, the formatted price and a fixed suffix, with no
        // separator after the name.
        Title.setText(ProductTicket.productName + df.format(ProductTicket.price) + "元商品券");
        // Both ends of the validity range use the shared date formatter and are joined by a fixed
        // connector.
        Time.setText(QmDateFormatter.dateFormat.format(ProductTicket.beginTime) + "至" + QmDateFormatter.dateFormat.format
                (ProductTicket.endTime));
    }

    @Override
    public void onClick(View view) {
        if (null != mListener) {
            // The position may be -1 when the row is no longer bound; the fragment's range check
            // discards it.
            mListener.onItemClick(view, getAdapterPosition());
        }
    }
}
