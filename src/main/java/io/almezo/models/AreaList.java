/*
 * District list with a count; items starts as an empty list rather than null.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * @Description: 区/县
 */
public class AreaList {

	public int count;

	public ArrayList<Area> items = new ArrayList<Area>() ;
}
