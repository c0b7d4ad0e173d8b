/*
 * Page of points records with count, total and limit; items starts empty.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 积分列表类
 */

public class IntegralList {

    public int count;
    public int total;
    public int limit;

    public ArrayList<Integral> items = new ArrayList<Integral>();

}
