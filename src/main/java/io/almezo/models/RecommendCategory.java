/*
 * Record linking a user to a category, with an int ID and an order.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class RecommendCategory {
    public int ID;
    public String UserID;
    public String CategoryID;
    public int order;
}
