/*
 * One user account as Gson maps it, with profile, contact, payment, points and balance fields plus
 * an optional shop. Default Gson skips the transient ID fields. Two getters choose which stored
 * value to show.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class User {
    @SerializedName("androidID")
    public transient int ID;

    public String address;
    public String alipayAccount;
    public String alipayName;

    @SerializedName("id")
    public String apiId;
    public String username;

    public String href;

    public String nickname;
    public String type;

    public String logo;
    public Asset asset;
    public String coverImage;
    public String gender;
    public String telephone;
    public int jf;
    public double jfMoney;
    public String headImage;

    public transient String HeadID;
    public transient String ShopID;

    public double discount;

    public int redBagCount;
    public int productTicketCount;
    public double inviteMoney;

    public String receiver;

    public boolean showRevenue;

    public Shop shop;
    public int userClass;

    /**
     * Returns logo, or null when logo is null; neither the headImage field nor asset is consulted.
     */
    public String getHeadImage() {
        if (logo != null)
            return logo;
        return null;
    }


    /**
     * Falls back to username only when nickname is null; an empty nickname "" is returned as it
     * is.
     */
    public String getName() {
        if (nickname != null)
            return nickname;
        return username;
    }
}
