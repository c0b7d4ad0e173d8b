/*
 * A tag whose JSON id maps to apiId, with name and picture.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Tag {
    @SerializedName("id")
    public String apiId;
    public String name;
    public String picture;
}
