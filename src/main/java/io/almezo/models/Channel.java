/*
 * Channel entry with two pictures and its market; the JSON id maps to apiId.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class Channel {
	@SerializedName("id")
	public String apiId;
	public String name;
	public String picture;
	public String smallPicture;
	public Market market;
}
