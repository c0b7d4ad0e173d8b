package io.almezo.models;

import java.util.ArrayList;

/**
 * items starts empty, so an omitted items key yields an empty list.
 */
@SuppressWarnings("ALL")
public class ShelfList {
    public ArrayList<Shelf> items = new ArrayList<>();
}
