/*
 * A province whose JSON id maps to apiID, with its cities held in citys.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Province {
    @SerializedName("id")
    public String apiID;
    public String name;

    public CityList citys;
}
