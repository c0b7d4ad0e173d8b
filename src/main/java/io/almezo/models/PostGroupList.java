package io.almezo.models;

import java.util.ArrayList;

/**
 * items starts empty, so an omitted items key yields an empty list.
 */
@SuppressWarnings("ALL")
public class PostGroupList {
    public ArrayList<PostGroup> items = new ArrayList<>();
}
