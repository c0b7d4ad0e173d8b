/*
 * Builds the order-confirmation list: position 0 is the delivery-address card, position 1 is a
 * section header, and every later position is an empty placeholder view. The row count is the size
 * of the basket product list captured at construction, plus five. getItemViewType maps each
 * position to a type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * only the address card. The click listener is handed to holders only when they are created, so it
 * must be set before the list first lays out.
 */
package io.almezo.takeout.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Basket;
import io.almezo.models.Order;
import io.almezo.models.Product;
import io.almezo.order.shared.OrderDetailSectionHeaderViewHolder;
import io.almezo.takeout.R;

import java.util.ArrayList;

/**
 * 确认订单页面
 */

public class OrderSubmitAdapter extends RecyclerView.Adapter {
    public static final String TAG = "OrderSubmitAdapter";

    /**
     * Type ids for the two real rows; any other position reports 0, which falls to the blank-view
     * branch.
     */
    private static final int TYPE_ADDRESS=1;
    private static final int TYPE_FARE=2;

    private ItemClickListener mItemClickListener;

    private Order mOrder;
    private Context mContext;
    private ArrayList<Product> mProducts;
    public OrderSubmitAdapter(Context context, Order order){
        mContext=context;
        mOrder=order;
        // Captured once here and never reassigned; the row count is this list's size plus five.
        mProducts= Basket.getProducts();
    }

    public void setOrder(Order order){
        mOrder=order;
    };

    public void setItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener=itemClickListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder=null;
        switch (viewType){
            case TYPE_ADDRESS: {
                view=LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_takeorder_submit_address,parent,false);
                holder =new OrderSubmitAddressViewHolder(view,mItemClickListener);
                break;
            }
            case TYPE_FARE: {
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_takeorder_section_header,parent,false);
                holder=new OrderDetailSectionHeaderViewHolder(view,mItemClickListener);
                break;
            }
            // Type 0 and any unknown type get a bare View wrapped in an anonymous holder, so those
            // rows render nothing and need no binding.
            default: {
                view=new View(mContext);
                holder=new RecyclerView.ViewHolder(view) {};
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderSubmitAddressViewHolder addressVH=null;
        OrderDetailSectionHeaderViewHolder sectionHeaderVH=null;
        switch (getItemViewType(position)) {
            case TYPE_ADDRESS: {
                addressVH = (OrderSubmitAddressViewHolder) holder;
                addressVH.bind(mContext);
                break;
            }
            case TYPE_FARE: {
                sectionHeaderVH=(OrderDetailSectionHeaderViewHolder)holder;
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: three basket products give 8 rows, with the address at 0, the header at 1, and
        // six blank rows at positions 2 through 7.
        return mProducts.size()+5;
    }

    @Override
    public int getItemViewType(int position) {
        switch(position){
            case 0:return  TYPE_ADDRESS;
            case 1:return  TYPE_FARE;
            default:return  0;
        }
    }
}
