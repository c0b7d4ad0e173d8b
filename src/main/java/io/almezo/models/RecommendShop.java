/*
 * Record linking a user, category, landmark and shop, with an int ID and a shop order.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class RecommendShop {
    public int ID;
    public String UserID;
    public String CategoryID;
    public String LandmarkID;
    public String ShopID;
    public int shopOrder;
}
