/*
 * Points record with a remark, a total, a time string and its user; the JSON id maps to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * 积分类
 */

public class Integral {
    @SerializedName("id")
    public String apiID;
    public String remark;
    public int total;
    public String time;
    public User user;
}
