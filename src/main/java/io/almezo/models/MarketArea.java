/*
 * Named area of a market, with a type; the JSON id maps to apiId.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class MarketArea {
	
	@SerializedName("id")
	public String apiId;
	
	public String name;
	
	public String type;
	
	public Market market;
}
