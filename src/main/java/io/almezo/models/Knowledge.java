/*
 * Article entry with a title, a picture and a time string; the JSON id maps to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * 种植知识
 */
public class Knowledge {

    @SerializedName("id")
    public String apiID;

    public String time;
    public String title;
    public String picture;
}
