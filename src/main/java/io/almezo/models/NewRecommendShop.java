/*
 * Pairs a Shop with an int order count.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class NewRecommendShop {
    public Shop shop;
    public int orderCount;
}
