package io.almezo.models;

import java.util.ArrayList;

/**
 * items starts empty, so an omitted items key yields an empty list.
 */
@SuppressWarnings("ALL")
public class ProductList {
    public int total;
    public int count;
    public ArrayList<Product> items = new ArrayList<>();
}
