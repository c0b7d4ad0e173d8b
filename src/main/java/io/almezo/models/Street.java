/*
 * A street whose JSON id maps to apiID, plus its name.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Street {
    @SerializedName("id")
    public String apiID;
    public String name;
}
