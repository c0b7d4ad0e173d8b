/*
 * Four integer red-packet tallies that Gson fills from matching JSON keys.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class RedPacketCount {
    public int count;
    public int hasUse;
    public int noUse;
    public int expired;
}
