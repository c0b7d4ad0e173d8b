/*
 * One SKU option; isSelect is transient, so default Gson never reads or writes it.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class ProductSku {
    @SerializedName("id")
    public String apiID;
    public String name;
    public int num;
    public double price;
    public transient boolean isSelect;
}
