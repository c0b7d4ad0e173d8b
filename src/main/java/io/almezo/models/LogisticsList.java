/*
 * Tracking entries with a count; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 订单物流信息列表
 */

public class LogisticsList {
    public int count;
    public ArrayList<Logistics> items = new ArrayList<Logistics>();
}
