/*
 * Page of review entries with limit, total and count; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 订单评价列表类
 */
public class OrderRemarkList {
    public int limit;
    public int total;
    public int count;
    public ArrayList<RemarkBean> items = new ArrayList<RemarkBean>();
}
