package io.almezo.models;

import java.util.ArrayList;

/**
 * items starts empty, so an omitted items key yields an empty list.
 */
@SuppressWarnings("ALL")
public class NewRecommendShopList {
    public int total;
    public int count;
    public ArrayList<NewRecommendShop> items = new ArrayList<>();
}
