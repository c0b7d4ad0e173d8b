package io.almezo.order.seller;

import android.content.Context;

import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.order.shared.OrderDetailAdapter;

import java.util.ArrayList;

/**
 * Rows of the OrderSellerCanceledFragment detail screen: the order detail rows.
 */
public class OrderSellerCanceledAdapter extends OrderDetailAdapter {
    public OrderSellerCanceledAdapter(Context context, Order order, ArrayList<OrderProduct> products) {
        super(context, order, products);
    }
}
