/*
 * Holds one shop as mapped by Gson from the API, with owner, address, hours, counters, assets and
 * market data. It reports item type 2 through ItemType and can be parceled, but the parcel carries
 * only apiId, name, address and telephone, so every other field is at its default after
 * unparceling. Post writes its shop through this code, so a Post sent through a Parcel arrives
 * with this reduced Shop.
 */
package io.almezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Shop implements ItemType, Parcelable {
    @SerializedName("androidID")
    public transient int ID;

    @SerializedName("id")
    public String apiId;
    public String name;
    public String alipayName;
    public String href;
    public User owner;
    public String description;
    public String remark;
    public String map;
    public Asset mapAsset;

    public String status;

    public String address;
    public String telephone;
    public int distance;
    public String almeZoNumber;
    public String alipayAccount;

    public int startHour;
    public int endHour;

    public int browseCount;
    public int middleCount;
    public int orderCount;
    /**
     * A separate field from orderCount; because it is transient, default Gson does not fill it.
     */
    public transient int OrderCount;
    public int favCount;
    public int goodCount;
    public int reviewCount;
    public int badCount;
    public int isPrepaid;
    public boolean isVisit;
    public boolean isFav;
    public boolean isUseDiscount;

    public transient String LogoID;
    public String logo;
    public Asset logoAsset;
    public Asset bannerAsset;
    public String fullAddress;
    public String banner;
    public String image;

    public transient String BannerID;
    public transient String CategoryID;
    public transient String UserID;
    public double lat;
    public double lng;
    public double fare;

    public Market market;
    public MarketArea marketArea;

    public boolean isSelect;

    public Shop() {
    }

    @Override
    public int GetItemType() {
        // Always 2, the constant that shops report through ItemType.
        return 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes four strings in this order; the Parcel constructor must read the same four in the
        // same order, so any added field has to go into both.
        dest.writeString(this.apiId);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.telephone);
    }

    /**
     * Private, so parcel-built instances come only through CREATOR.
     */
    private Shop(Parcel in) {
        this.apiId = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.telephone = in.readString();
    }

    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel source) {
            return new Shop(source);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };
}
