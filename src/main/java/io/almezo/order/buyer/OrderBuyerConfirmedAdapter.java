package io.almezo.order.buyer;

import android.content.Context;

import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.order.shared.OrderDetailAdapter;

import java.util.ArrayList;

/**
 * Rows of the OrderBuyerConfirmedFragment detail screen: the order detail rows.
 */
public class OrderBuyerConfirmedAdapter extends OrderDetailAdapter {
    public OrderBuyerConfirmedAdapter(Context context, Order order, ArrayList<OrderProduct> products) {
        super(context, order, products);
    }
}
