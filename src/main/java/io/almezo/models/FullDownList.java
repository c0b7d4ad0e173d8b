/*
 * List of full and down rules with a total; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 商品满减列表
 */

public class FullDownList {
    public int total;
    public ArrayList<FullDown> items=new ArrayList<FullDown>();
}
