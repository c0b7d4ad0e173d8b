package io.almezo.models;

import java.util.ArrayList;

/**
 * items starts empty, so an omitted items key yields an empty list.
 */
@SuppressWarnings("ALL")
public class AssetList {
    public ArrayList<Asset> items = new ArrayList<>();
}
