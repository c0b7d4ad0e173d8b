package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps JSON id to ApiID; the transient fields stay client-side.
 */
@SuppressWarnings("ALL")
public class ShopPreference {
    @SerializedName("androidID")
    public transient int ID;

    @SerializedName("id")
    public String ApiID;
    public String href;
    public int order;
    public Shop shop;
    public User user;

    public transient String ShopID;
    public transient String UserID;
}
