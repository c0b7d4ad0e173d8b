/*
 * Four integer ticket tallies that Gson fills from matching JSON keys.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class ProductTicketCount {
    public int count;
    public int hasUse;
    public int noUse;
    public int expired;
}
