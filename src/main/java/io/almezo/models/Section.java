/*
 * A section with id mapped to apiId, two picture fields, an integer location and its market.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Section {
    @SerializedName("id")
    public String apiId;
    public String name;
    public String picture;
    public String smallPicture;
    public int location;
    public Market market;
}
