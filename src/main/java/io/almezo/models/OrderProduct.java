/*
 * Product line in an order, with quantity, price, SKU name and unit. It also links back to its
 * Order; the JSON id maps to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 订单与产品连接
 */
public class OrderProduct {
    @SerializedName("id")
    public String apiID;
    public Order order;
    public int num;
    public Product product;
    public String productName;
    public double price;
    public String type;
    public String skuName;
    public String unit;
}
