/*
 * Page of shipping fares; items starts as an empty list, not null.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 商品运费列表
 */
public class FareList {
    public int total;
    public int count;
    public int limit;
    public ArrayList<Fare> items=new ArrayList<Fare>();
}
