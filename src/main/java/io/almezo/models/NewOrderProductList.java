/*
 * New-order lines with a count; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class NewOrderProductList {
    public int count;
    public ArrayList<NewOrderProduct> items = new ArrayList<NewOrderProduct>();
}
