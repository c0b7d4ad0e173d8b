/*
 * Link entry with a title, a content URL and a brief; the JSON id maps to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class Link {
	
	/**
	 * Transient like AssetID, so Gson neither reads nor writes this field.
	 */
	@SerializedName("androidId")
	public transient int ID;
	
	@SerializedName("id")
	public String apiID;
	
	
	public String href;
	public String title;
	public String contentUrl;
	public String type;
	public String brief;
	public transient String AssetID;
}
