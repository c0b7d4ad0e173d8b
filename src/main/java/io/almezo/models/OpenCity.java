/*
 * Opened city with its market; the JSON id maps to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * 开通区域
 */

public class OpenCity {
    @SerializedName("id")
    public String apiID;
    public Market market;
    public String name;
}
