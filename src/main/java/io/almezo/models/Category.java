/*
 * Product category read from JSON, which can nest child categories through a CategoryList.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * 商品分类
 */
public class Category {

    /**
     * Transient, so Gson skips this field even though it carries a SerializedName.
     */
    @SerializedName("androidID")
    public transient int ID;

    /**
     * Named values for categoryType; nothing in this class sets or checks them.
     */
    public static final int TYPE_PHYSICAL = 1;
    public static final int TYPE_VIRTUAL = 2;

    @SerializedName("id")
    public String apiId;

    public int categoryType;
    public String name;
    public String picture;
    public Asset asset;
    public String type;
    public String icon;
    public String displayName;
    public String href;

    public int order;

    public boolean isPersonal;

    public CategoryList children;

    /**
     * Shows displayName, so this prints null when that field is absent.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
