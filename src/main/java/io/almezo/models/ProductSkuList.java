/*
 * SKU count and items; items stays an empty list when JSON omits it.
 */
package io.almezo.models;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ProductSkuList {
    public int count;

    public ArrayList<ProductSku> items = new ArrayList<>();
}
