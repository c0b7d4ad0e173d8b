/*
 * A minimum price paired with a discount, both as doubles.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class Privilege {
    public double minPrice;
    public double discount;
}
