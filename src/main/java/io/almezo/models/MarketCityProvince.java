/*
 * Province reference that carries only its server id, mapped from the JSON id.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * 市场关联的省
 */
public class MarketCityProvince {
    @SerializedName("id")
    public String apiID;
}
