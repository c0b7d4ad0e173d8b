/*
 * Line of a new order: product, SKU, quantity, product name and a state flag.
 */
package io.almezo.models;

/**
 * 订单商品信息类
 */

public class NewOrderProduct {
    public boolean state;
    public String productName;
    public int num;
    public Product product;
    public ProductSku sku;
}
