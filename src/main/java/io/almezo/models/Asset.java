/*
 * Holds one remote URL, read and written field by field.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class Asset {
    public String remoteUrl;
}
