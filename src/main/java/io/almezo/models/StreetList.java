/*
 * Street count and items; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class StreetList {
    public int count;
    public ArrayList<Street> items = new ArrayList<>();
}
