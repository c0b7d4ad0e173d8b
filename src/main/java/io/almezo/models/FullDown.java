/*
 * Discount rule held as two integers, full and down.
 */
package io.almezo.models;

/**
 * 商品满减
 */

public class FullDown {
    public int full;
    public int down;
}
