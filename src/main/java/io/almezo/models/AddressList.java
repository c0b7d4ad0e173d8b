/*
 * One page of addresses, with the count, limit and total reported by the server.
 */
package io.almezo.models;

import java.util.ArrayList;

public class AddressList {
	public int count;
	public int limit;
	public int total;
	public ArrayList<Address> items;
}
