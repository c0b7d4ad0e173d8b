/*
 * Opened province that holds its opened cities in an OpenCityList; the JSON id maps to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * 开通区域
 */

public class OpenProvince {
    @SerializedName("id")
    public String apiID;
    public OpenCityList openCitys;
    public String name;
}
