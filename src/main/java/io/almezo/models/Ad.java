/*
 * Advertisement entry read from JSON, with the JSON id field mapped to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class Ad {

	@SerializedName("id")
	public String apiID;

	public String picture;
	public int location;
	public String url;
	public boolean isShow;
	public int order;
	public String adType;
}
