/*
 * Letter groups of cities with a count; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class MarketCityAlphaList {
    public int count;
    public ArrayList<MarketCityAlpha> items = new ArrayList<MarketCityAlpha>();

}
