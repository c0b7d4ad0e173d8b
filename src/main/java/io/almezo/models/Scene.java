package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps JSON id to apiId.
 */
@SuppressWarnings("ALL")
public class Scene {
    @SerializedName("id")
    public String apiId;
    public String name;
}
