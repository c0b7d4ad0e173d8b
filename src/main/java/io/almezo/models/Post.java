/*
 * Holds one post mapped by Gson from the API and lets it move between Android components as a
 * Parcelable. writeToParcel writes a fixed sequence of fields, and the Parcel constructor reads
 * them back in that same order, with CREATOR calling that constructor. The nested Shop goes
 * through Shop's own parcel code.
 */
package io.almezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("ALL")
public class Post implements Parcelable {
    @SerializedName("androidID")
    public transient int ID;
    @SerializedName("id")
    public String apiID;
    public String href;
    public String type;

    public Date creationTime;
    public Date time;

    public Shop shop;
    public String content;
    public String pictureList;
    public AssetList assets;

    public boolean isLike;
    public int likeCount;
    public int readCount;

    public transient String ShopID;

    public Post() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Post(Parcel) must read in exactly this order; moving a field on only one side shifts
        // every later read.
        dest.writeInt(this.ID);
        dest.writeString(this.apiID);
        dest.writeString(this.href);
        dest.writeString(this.type);
        dest.writeString(this.content);
        // A null date is written as -1 and read back as null, so a Date at -1 ms also comes back
        // as null.
        dest.writeLong(creationTime != null ? creationTime.getTime() : -1);
        dest.writeLong(time != null ? time.getTime() : -1);
        dest.writeParcelable(this.shop, 0);
        dest.writeByte(isLike ? (byte) 1 : (byte) 0);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.readCount);
        dest.writeString(this.ShopID);
    }

    protected Post(Parcel in) {
        this.ID = in.readInt();
        this.apiID = in.readString();
        this.href = in.readString();
        this.type = in.readString();
        this.content = in.readString();
        long tmpCtime = in.readLong();
        this.creationTime = tmpCtime == -1 ? null : new Date(tmpCtime);
        long tmpTmpCtime = in.readLong();
        this.time = tmpTmpCtime == -1 ? null : new Date(tmpTmpCtime);
        this.shop = in.readParcelable(Shop.class.getClassLoader());
        this.isLike = in.readByte() != 0;
        this.likeCount = in.readInt();
        this.readCount = in.readInt();
        this.ShopID = in.readString();
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
