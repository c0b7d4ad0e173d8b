package io.almezo.models;

import java.util.ArrayList;

/**
 * shopDiscounts starts empty, so an omitted key yields an empty list.
 */
@SuppressWarnings("ALL")
public class ShopDetailPrivilege {
    public double percent;
    public double amount;
    public String description;
    public ArrayList<Privilege> shopDiscounts = new ArrayList<>();
}
