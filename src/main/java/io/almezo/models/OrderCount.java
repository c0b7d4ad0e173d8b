/*
 * Three order counters: payNum, confirmNum and shipNum.
 */
package io.almezo.models;

public class OrderCount {
    public int payNum;
    public int confirmNum;
    public int shipNum;
}
