/*
 * Holds one product as Gson maps it from the API, with prices, pictures, dates, SKU list, selected
 * SKU, shelf and shop. Default Gson skips the transient ID fields. Two helpers read pictureSize as
 * "width,height" to give picture dimensions, falling back to 500.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("ALL")
public class Product {
    @SerializedName("androidID")
    public transient int ID;

    @SerializedName("id")
    public String apiID;
    public String name;
    public String productType;
    public String descriptionPicture;
    public int almezoSellNum;
    public String href;
    public int sellNum;
    public String video;
    public String videoPicture;
    public String mainPicture;
    public String pictureList;
    public int limit;
    public int limitNum;
    public String pictureSize;
    public String unit;
    public double price;
    public double originPrice;
    public double maxPrice;
    public String unitPrice;
    public boolean state;
    public boolean isTime;
    public String recommendPicture;
    public String description;
    public Asset asset;
    public AssetList assets;
    public Date deliveryTime;
    public Date endTime;
    public Date expireTime;

    public Shelf shelf;

    public ProductSkuList skus;
    public boolean isSelect;

    public ProductSku sku;

    public Shop shop;

    public transient String ShopID;
    public transient String AssetID;
    public int num;

    public transient String OriginalID;

    public int basketNum;

    /**
     * Returns the first part of pictureSize, or 500 when there is no comma or the split gives
     * fewer than two parts; for example "640,480" gives 640.0 and "640," gives 500. A null
     * pictureSize throws NullPointerException, and a non-numeric part throws
     * NumberFormatException.
     */
    public double getPictureWidth() {
        if (!pictureSize.contains(","))
            return 500;
        if (pictureSize.split(",").length < 2) {
            return 500;
        } else {
            return Double.parseDouble(pictureSize.split(",")[0]);
        }

    }

    /**
     * Same rules as getPictureWidth but uses the second part, so "640,480" gives 480.0 and "640,"
     * gives 500, since split drops trailing empty strings.
     */
    public double getPictureHeight() {
        if (!pictureSize.contains(","))
            return 500;
        if (pictureSize.split(",").length < 2) {
            return 500;
        } else {
            return Double.parseDouble(pictureSize.split(",")[1]);
        }
    }
}
