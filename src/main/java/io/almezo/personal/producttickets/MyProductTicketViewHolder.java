/*
 * Holds one ticket row's views and fills them for a given ticket and state code. Codes "10", "20"
 * and "30" each choose the image treatment, the enabled flags and which action and label views
 * show. Price, title and validity range are set for any state. Taps on the item area and the
 * action view both go to the listener with the row's adapter position.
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

public class MyProductTicketViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {
    /**
     * Taken from the adapter at creation. When it is null, taps are dropped.
     */
    public ItemClickListener mListener;

    private ImageView Pic;
    private TextView Time;
    private TextView Title;
    private TextView Tint;
    private View ProductTicketItem;
    private TextView ActionProduct;
    private View ActionLine;
    private ImageView mLoseLable;
    private ImageView mUsedLable;

    public MyProductTicketViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        Pic = itemView.findViewById(R.id.pic);
        Time = itemView.findViewById(R.id.time);
        Title = itemView.findViewById(R.id.title);
        Tint = itemView.findViewById(R.id.tint);
        ProductTicketItem = itemView.findViewById(R.id.product_ticket_item);
        ActionProduct = itemView.findViewById(R.id.action_product);
        ActionLine = itemView.findViewById(R.id.action_line);
        mLoseLable = itemView.findViewById(R.id.product_ticket_lose_lable);
        mUsedLable = itemView.findViewById(R.id.product_ticket_used_lable);

        // Both views report to onClick, and the listener tells them apart by view id.
        ProductTicketItem.setOnClickListener(this);
        ActionProduct.setOnClickListener(this);
    }

    public void bind(Context context, ProductTicket productTicket, String state) {
        // A null ticket leaves the row showing whatever it was last bound to.
        if (productTicket == null)
            return;
        // 未使用
        if (state.equals("10")) {
            // Colour image, enabled views, the action button and its line visible, and both labels
            // hidden.
            Glide.with(context)
                    .load(productTicket.picture)
                    .into(Pic);
            ProductTicketItem.setEnabled(true);
            Time.setEnabled(true);
            Title.setEnabled(true);
            ActionProduct.setVisibility(View.VISIBLE);
            ActionLine.setVisibility(View.VISIBLE);
            mLoseLable.setVisibility(View.GONE);
            mUsedLable.setVisibility(View.GONE);
        }
        // 已使用
        if (state.equals("20")) {
            // Grayscale image and disabled views, with the action hidden and only the used label
            // shown. A disabled view consumes touches without firing its click listener, so
            // tapping these item areas does nothing.
            Glide.with(context)
                    .load(productTicket.picture)
                    .bitmapTransform(new GrayscaleTransformation(Glide.get(context).getBitmapPool()))
                    .into(Pic);
            ProductTicketItem.setEnabled(false);
            Time.setEnabled(false);
            Title.setEnabled(false);
            ActionProduct.setVisibility(View.GONE);
            ActionLine.setVisibility(View.GONE);
            mLoseLable.setVisibility(View.GONE);
            mUsedLable.setVisibility(View.VISIBLE);
        }
        // 失效
        if (state.equals("30")) {
            // Same as the "20" branch, except the lose label shows instead of the used label.
            Glide.with(context)
                    .load(productTicket.picture)
                    .bitmapTransform(new GrayscaleTransformation(Glide.get(context).getBitmapPool()))
                    .into(Pic);
            ProductTicketItem.setEnabled(false);
            Time.setEnabled(false);
            Title.setEnabled(false);
            ActionProduct.setVisibility(View.GONE);
            ActionLine.setVisibility(View.GONE);
            mLoseLable.setVisibility(View.VISIBLE);
            mUsedLable.setVisibility(View.GONE);
        }

        // The '#' digits drop trailing zeros and an unneeded decimal point, with no grouping
        // separators. For example, 12.50 formats as "12.5" and 10.0 as "10"; up to 11 fraction
        // digits are kept.
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");//格式化设置
        Tint.setText(decimalFormat.format(productTicket.price) + "元立购");
        Title.setText(productTicket.productName + decimalFormat.format(productTicket.price) + "元商品券");
        // Validity range: the begin and end times are formatted with the shared date format and
        // joined by "至".
        Time.setText(QmDateFormatter.dateFormat.format(productTicket.beginTime) + "至" + QmDateFormatter.dateFormat.format(productTicket.endTime));
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Reads the position at tap time rather than at bind time, so it follows items that
            // have moved since binding.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
