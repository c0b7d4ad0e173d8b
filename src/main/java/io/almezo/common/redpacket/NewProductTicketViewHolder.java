/*
 * Holds the views of one product-ticket row in the red-packet list. The constructor looks up the
 * row's child views and sends clicks on the ticket item to the listener along with the row's
 * adapter position. bind then fills the title and loads the picture into the image view with
 * Glide.
 */
package io.almezo.common.redpacket;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.common.R;
import io.almezo.models.ProductTicket;

public class NewProductTicketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView Time;

    private TextView Title;

    private ImageView Pic;

    private View ProductTicketItem;

    public ItemClickListener mListener;

    public NewProductTicketViewHolder(View itemView, ItemClickListener mListener) {
        super(itemView);
        this.mListener = mListener;
        Time = itemView.findViewById(R.id.time);
        Title = itemView.findViewById(R.id.title);
        Pic = itemView.findViewById(R.id.pic);
        ProductTicketItem = itemView.findViewById(R.id.product_ticket_item);
        ProductTicketItem.setOnClickListener(this);
    }

    public void bind(Context context, ProductTicket productTicket) {
        // A null ticket returns before any view is touched, so a recycled row keeps the title and
        // picture it showed before.
        if (productTicket == null)
            return;

        Title.setText(productTicket.productName);
        Glide.with(context).load(productTicket.picture).into(Pic);

    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The position is counted across the whole adapter, where tickets and red packets are
            // mixed, not within the ticket list.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
