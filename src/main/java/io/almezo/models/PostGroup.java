/*
 * One post group as mapped by Gson; JSON key id fills apiId, and default Gson skips the transient
 * fields.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class PostGroup {
    @SerializedName("androidID")
    public transient int ID;


    @SerializedName("id")
    public String apiId;
    public String href;
    public String name;
    public String type;
    public String orderBy;
    public int order;
    public boolean isFav;

    public transient String GrayAssetID;
    public transient String AssetID;
}
