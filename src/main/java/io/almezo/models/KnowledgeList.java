/*
 * Page of articles with count and total; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 种植知识列表
 */
public class KnowledgeList {

    public int count;
    public ArrayList<Knowledge> items = new ArrayList<>();
    public int total;
}
