/*
 * District record whose JSON id field is mapped to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 区/县
 */
public class Area {

	@SerializedName("id")
	public String apiID;

	public String name;
}
