/*
 * Market record with a name, an address and a type; the JSON id maps to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * 市场
 */
public class Market {

	@SerializedName("id")
	public String apiID;
	
	public String name;
	public String address;
	public String type;

}
