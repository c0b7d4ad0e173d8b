/*
 * Holds a review's text content and an int score.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class Review {
    public String content;
    public int score;
}
