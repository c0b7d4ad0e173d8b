/*
 * One price tier, pairing a quantity num with a price; id maps to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * 商品阶梯价
 */
public class LadderPrice {
    @SerializedName("id")
    public String apiID;

    public int num;
    public double price;
}
