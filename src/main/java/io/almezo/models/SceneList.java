package io.almezo.models;

import java.util.ArrayList;

/**
 * items starts empty, so an omitted items key yields an empty list.
 */
@SuppressWarnings("ALL")
public class SceneList {
    public ArrayList<Scene> items = new ArrayList<>();
}
