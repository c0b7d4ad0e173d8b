/*
 * One red packet, with id mapped to apiID, two integer values, a validity window and a usable
 * flag; isSelect here is not transient.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("ALL")
public class RedPacket {
    @SerializedName("id")
    public String apiID;
    public String name;
    public String type;
    public int firstValue;
    public int secondValue;
    public Date beginTime;
    public Date endTime;
    public boolean usable;
    public boolean isSelect;
}
