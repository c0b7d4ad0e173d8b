/*
 * City linked to a market, with its initial letter. Two cities compare equal when they share the
 * same server id.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * 市场关联的城市
 */
public class MarketCity {
    @SerializedName("id")
    public String apiID;
    public MarketCityProvince province;
    public String name;
    public String letter;

    /**
     * Two cities with the same non-null apiID are equal. Without an apiID, only the same object
     * matches, and arguments that are not a MarketCity fall back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MarketCity) {
            MarketCity marketCity = (MarketCity) o;
            return this.apiID != null ? this.apiID.equals(marketCity.apiID) : this == marketCity;
        } else {
            return super.equals(o);
        }
    }

    /**
     * Matches equals: uses the id hash when apiID is present and the identity hash otherwise.
     */
    @Override
    public int hashCode() {
        return apiID != null ? apiID.hashCode() : super.hashCode();
    }
}
