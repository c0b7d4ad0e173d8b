/*
 * One recharge option with price and num; transient isSelect is skipped by default Gson.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Recharge {
    @SerializedName("id")
    public String apiID;
    public double price;
    public int num;

    public transient boolean isSelect;
}
