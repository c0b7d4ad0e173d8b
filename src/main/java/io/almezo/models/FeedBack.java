/*
 * Feedback body with its content, a type and the picture list held as one string.
 */
package io.almezo.models;

/**
 * 意见反馈
 */

public class FeedBack {
    public String content;
    public String type;
    public String pictureList;
}
