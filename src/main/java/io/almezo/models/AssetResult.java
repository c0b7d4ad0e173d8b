/*
 * Holds the single url field of an asset result response.
 */
package io.almezo.models;

public class AssetResult {
	public String url;
}
