/*
 * Result of placing an order: a payment flag, a price and description text.
 */
package io.almezo.models;

/**
 * 订单结果类
 */

public class OrderResult {
    public boolean isPay;
    public double price;
    public String description;
}
