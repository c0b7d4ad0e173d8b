/*
 * One product ticket from the API, with id mapped to apiID, price, cutPrice, a validity window, a
 * usable flag and the linked product.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("ALL")
public class ProductTicket {

    @SerializedName("id")
    public String apiID;
    public String productName;
    public String picture;
    public double price;
    public double cutPrice;
    public boolean usable;
    public Date beginTime;
    public Date endTime;
    public boolean isSelect;

    public Product product;
}
