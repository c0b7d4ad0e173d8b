/*
 * Opened provinces with a total and a count; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 开通区域列表
 */

public class OpenProvinceList {
    public int total;
    public int count;
    public ArrayList<OpenProvince> items=new ArrayList<OpenProvince>();
}
