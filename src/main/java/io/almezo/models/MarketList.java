/*
 * Markets with a total and a count; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class MarketList {
    public int total;
    public int count;
    public ArrayList<Market> items=new ArrayList<Market>();
}
