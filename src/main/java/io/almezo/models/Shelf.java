package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps JSON id to apiID; the transient fields stay client-side.
 */
@SuppressWarnings("ALL")
public class Shelf {
    @SerializedName("androidID")
    public transient int ID;

    @SerializedName("id")
    public String apiID;
    public String name;
    public String href;
    public String type;
    public int order;

    public transient String ShopID;
}
