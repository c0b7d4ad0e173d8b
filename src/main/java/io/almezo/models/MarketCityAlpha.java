/*
 * Groups cities under one initial letter; citys starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 市场关联的城市
 */
public class MarketCityAlpha {
    public String initial;
    public ArrayList<MarketCity> citys = new ArrayList<MarketCity>();
}
