/*
 * Delivery address record whose JSON id maps to apiID; its transient fields are skipped by Gson.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 地址
 */
public class Address {

	/**
	 * Transient, so Gson ignores this field despite the SerializedName and it stays a local-only
	 * value.
	 */
	@SerializedName("androidID")
	public transient int ID;

	@SerializedName("id")
	public String apiID;

	public transient String UserID;

	public String receiver;
	public String type;
	public String address;
	public boolean isDefault;
	public String href;
	public String telephone;
	public String detail;
	public boolean state;
	public String LandmarkID;
	public Landmark landmark;
	public User user;
	public Province province;
	public City city;
	public Area area;
	public Street street;
	public boolean isDelete;
	public String addressName;

	/**
	 * Identifies the address only by its href, so this prints null until an href is set.
	 */
	@Override
	public String toString() {
		return "Address @ " + href;
	}
}
