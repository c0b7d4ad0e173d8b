/*
 * Minimal model with a single field, the post type.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class PostModel {
    public String type;//要发成为什么类型的帖子
}
