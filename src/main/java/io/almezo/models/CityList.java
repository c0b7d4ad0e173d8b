/*
 * Cities with a count; items starts as an empty list rather than null.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * @Description: 市
 */
public class CityList {

	public int count;

	public ArrayList<City> items = new ArrayList<City>() ;
}
