/*
 * Shop groups of an order with a count; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class OrderShopList {
    public int count;
    public ArrayList<OrderShop> items=new ArrayList<OrderShop>();
}
