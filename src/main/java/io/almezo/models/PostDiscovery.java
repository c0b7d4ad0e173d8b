/*
 * Record linking a post to category and landmark ids, with an int ID and a time.
 */
package io.almezo.models;

import java.util.Date;

@SuppressWarnings("ALL")
public class PostDiscovery {
    public int ID;
    public String PostID;
    public String CategoryID;
    public String LandmarkID;
    public Date time;
}
