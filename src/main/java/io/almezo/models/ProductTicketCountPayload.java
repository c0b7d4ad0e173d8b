/*
 * Holds a product list; items stays null unless JSON supplies it.
 */
package io.almezo.models;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ProductTicketCountPayload {
    public ArrayList<Product> items;
}
