/*
 * A pair of strings, title and content, filled by Gson.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class UserClass {
    public String title;
    public String content;
}
