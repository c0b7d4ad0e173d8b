/*
 * Price tiers with a count; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 阶梯价格列表
 */
public class LadderPriceList {
    public int count;
    public ArrayList<LadderPrice> items = new ArrayList<LadderPrice>();
}
