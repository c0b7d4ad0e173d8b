/*
 * Shipping fare holding a fare amount and a freeMax value; id maps to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * 商品运费
 */
public class Fare {
    @SerializedName("id")
    public String apiID;
    public double fare;
    public double freeMax;
}
