package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps JSON id to apiID; the transient ID stays client-side.
 */
@SuppressWarnings("ALL")
public class Landmark {
    @SerializedName("androidID")
    public transient int ID;

    @SerializedName("id")
    public String apiID;
    public String href;
    public String type;
    public String fullName;
    public String fullAddress;
    public int distance;
    public double lat;
    public double lng;
}
