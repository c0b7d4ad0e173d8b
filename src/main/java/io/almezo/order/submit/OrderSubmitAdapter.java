/*
 * Builds the order-submit screen as one RecyclerView with a fixed layout: an address row, a
 * section header, one row per basket product, a fare row, a pay row, then one trailing row.
 * getItemViewType maps each position to a type using the product count, and onCreateViewHolder
 * inflates the matching holder. onBindViewHolder then feeds that holder the address, a product
 * with its basket count, or the order. The item click listener is passed to holders when they are
 * created, so setItemClickListener must be called before the list is first laid out.
 */
package io.almezo.order.submit;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Address;
import io.almezo.models.Basket;
import io.almezo.models.Order;
import io.almezo.models.Product;
import io.almezo.order.R;
import io.almezo.order.shared.OrderDetailSectionHeaderViewHolder;
import io.almezo.takeout.adapter.OrderSubmitProductViewHolder;

import java.util.ArrayList;

public class OrderSubmitAdapter extends RecyclerView.Adapter {

    public static final String TAG = "OrderSubmitAdapter";
    /**
     * These are the view type codes. 0 is not among them; getItemViewType returns 0 for positions
     * outside the known rows.
     */
    private static final int TYPE_ADDRESS = 1;
    private static final int TYPE_REMARK = 2;
    private static final int TYPE_HEADER = 3;
    private static final int TYPE_PRODUCT = 4;
    private static final int TYPE_FARE = 5;
    private static final int TYPE_PAY = 6;

    private Context mContext;
    private ArrayList<Product> mProducts;
    private ItemClickListener mItemClickListener;

    private Address mAddress;
    private Order mOrder;

    public OrderSubmitAdapter(Context context, Address address, Order order) {
        mContext = context;
        mAddress = address;
        mOrder = order;
        // The product rows and getItemCount follow whatever list Basket returns here.
        mProducts = Basket.getProducts();
    }

    /**
     * Only swaps the reference. Rows already on screen keep the old address until the adapter
     * rebinds them.
     */
    public void setAddress(Address address) {
        mAddress = address;
    }

    /**
     * Like setAddress, this only replaces the reference, and the fare row shows the new order
     * after its next bind.
     */
    public void setOrder(Order order) {
        mOrder = order;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_ADDRESS:
                v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_submit_address, parent, false);
                viewHolder = new OrderSubmitAddressViewHolder(v1, mItemClickListener);
                break;

            case TYPE_HEADER:
                v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_section_header, parent, false);
                viewHolder = new OrderDetailSectionHeaderViewHolder(v1, mItemClickListener);
                break;

            case TYPE_PRODUCT:
                v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_submit_product, parent, false);
                viewHolder = new OrderSubmitProductViewHolder(v1, mItemClickListener);
                break;

            case TYPE_FARE:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_submit_fare, parent, false);
                viewHolder = new OrderSubmitFareViewHolder(v1, mItemClickListener);
                break;

            case TYPE_PAY:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_submit_pay, parent, false);
                viewHolder = new OrderSubmitPayViewHolder(v1, mItemClickListener);
                break;

            // Type 0 gets a bare empty View, so the trailing position still has a holder.
            default:
                v1 = new View(mContext);
                viewHolder = new RecyclerView.ViewHolder(v1) {
                };
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {

            case TYPE_ADDRESS:
                OrderSubmitAddressViewHolder addressVH = (OrderSubmitAddressViewHolder) holder;
                addressVH.bind(mContext, mAddress);

                break;

            case TYPE_HEADER:
                OrderDetailSectionHeaderViewHolder titleVH = (OrderDetailSectionHeaderViewHolder) holder;
                // Position 1 is the only header position, so this check always passes for headers.
                if (position == 1) {
                    titleVH.bind("商品详情");
                }

                break;

            case TYPE_PRODUCT:

                // products start right after the section header
                Product product = mProducts.get(position - 2);
                // Position 2 maps to index 0, so with three products positions 2, 3 and 4 read
                // indexes 0 to 2. The quantity for each product is looked up from Basket.
                int count = Basket.getCount(product);

                OrderSubmitProductViewHolder productVH = (OrderSubmitProductViewHolder) holder;
                productVH.bind(mContext, product, count);

                break;

            // The fare row reads from mOrder. The pay row has no case here, so it keeps its layout
            // as inflated.
            case TYPE_FARE:
                OrderSubmitFareViewHolder fareVH = (OrderSubmitFareViewHolder) holder;
                fareVH.bind(mContext, mOrder);

                break;
        }
    }

    @Override
    public int getItemCount() {
        // There are five rows besides the products: address, header, fare, pay and the trailing
        // empty row. With three products this returns 8.
        return mProducts.size() + 5;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_ADDRESS;


        } else if (position == 1) {
            return TYPE_HEADER;


        } else if (position >= 2 && position < mProducts.size() + 2) {
            // With three products, positions 2 to 4 are products, 5 is fare, 6 is pay and 7 falls
            // through to 0.
            return TYPE_PRODUCT;


        } else if (position == mProducts.size() + 2) {
            return TYPE_FARE;


        } else if (position == mProducts.size() + 3) {
            return TYPE_PAY;
        }

        // Only the last position, mProducts.size() + 4, reaches this line, because getItemCount
        // counts one row more than the cases above.
        return 0;
    }
}
