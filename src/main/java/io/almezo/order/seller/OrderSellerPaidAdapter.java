package io.almezo.order.seller;

import android.content.Context;

import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.order.shared.OrderDetailAdapter;

import java.util.ArrayList;

/**
 * Rows of the OrderSellerPaidFragment detail screen: the order detail rows.
 */
public class OrderSellerPaidAdapter extends OrderDetailAdapter {
    public OrderSellerPaidAdapter(Context context, Order order, ArrayList<OrderProduct> products) {
        super(context, order, products);
    }
}
