/*
 * One shop's part of an order, with its lines and a remark; the lines start as an empty list.
 */
package io.almezo.models;

/**
 * 商户与订单关联类
 */

public class OrderShop {
    public Shop shop;
    public NewOrderProductList orderProducts=new NewOrderProductList();
    public String remark;
}
