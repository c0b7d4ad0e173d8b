/*
 * City record that holds its districts in an AreaList; the JSON id maps to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 市
 */
public class City {

	@SerializedName("id")
	public String apiID;

	public String name;
	
	public AreaList areas;
}
