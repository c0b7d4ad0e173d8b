/*
 * Tracking entry; the JSON keys must match field names such as Waybill_No exactly, including case.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * 订单物流信息
 */
public class Logistics {
    public String ProcessInfo;
    public String Upload_Time;
    public String Waybill_No;
    @SerializedName("id")
    public String apiID;
    public String name;
}
