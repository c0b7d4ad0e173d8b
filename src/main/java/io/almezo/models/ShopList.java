package io.almezo.models;

import java.util.ArrayList;

/**
 * items starts empty, so an omitted items key yields an empty list.
 */
@SuppressWarnings("ALL")
public class ShopList {
    public int total;
    public ArrayList<Shop> items = new ArrayList<>();
}
