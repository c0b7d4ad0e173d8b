/*
 * Lets an object report an int type through GetItemType, for code that branches on it.
 */
package io.almezo.models;

public interface ItemType {
    int GetItemType();
}
