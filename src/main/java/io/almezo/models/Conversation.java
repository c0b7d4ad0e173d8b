/*
 * Conversation record with a target name and image, status, unread count, a linked Shop, and the
 * last update both as text and as a Date.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson maps JSON id to ApiID; the transient fields stay client-side.
 */
@SuppressWarnings("ALL")
public class Conversation {
    @SerializedName("androidID")
    public transient int ID;

    @SerializedName("id")
    public String ApiID;
    public String href;
    public String Target;
    public String TargetImage;
    public String status;
    public String lastUpdate;
    public Date lastUpdateTime;
    public int UnreadCount;
    public Shop shop;

    public transient String ShopID;
    public transient String UserID;
}
