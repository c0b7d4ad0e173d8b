/*
 * Opened cities with a count; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 开通区域列表
 */

public class OpenCityList {
    public int count;
    public ArrayList<OpenCity> items=new ArrayList<OpenCity>();
}
