/*
 * Conversation message read from JSON. Its transient fields keep local data, such as asset paths,
 * out of serialization.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 会话信息类
 */
public class Message {

    /**
     * Transient, so Gson skips this field despite the SerializedName annotation.
     */
    @SerializedName("androidId")
    public transient int ID;
    @SerializedName("id")
    public String apiID;

    public boolean Confirmed;
    public String ConversationID;
    public String href;
    public String content;
    public String messageStatus;
    public boolean isFromUser;
    public double price;
    public String messageType;

    public transient String AssetID;

    public Date time;

    /**
     * This field and localAssetPath are transient, so they are never read from or written to JSON.
     */
    public transient String remoteAssetUrl;

    public transient String localAssetPath;

    public Conversation conversation;
}
