/*
 * Invitation record holding when it happened and the invited user; the JSON id maps to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 分享
 */
public class Inviter {
    @SerializedName("id")
    public String apiID;
    public Date time;
    public User toUser;

}
