/*
 * Flat list of market cities with a count; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class MarketCityList {
    public int count;
    public ArrayList<MarketCity> items = new ArrayList<MarketCity>();

}
