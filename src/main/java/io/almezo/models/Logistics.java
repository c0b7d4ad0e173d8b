package io.almezo.models;

/**
 * 订单物流信息
 */
public class Logistics {
    /**
     * Capitalised field names are used as the JSON keys exactly as written.
     */
    public String ProcessInfo;
    public String Upload_Time;
    public String Waybill_No;
}
