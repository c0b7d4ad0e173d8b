/*
 * Page of channels; items starts as an empty list, not null.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 市场列表
 */
public class ChannelList {
	public String href;
	public int total;
	public int count;
	public int limit;
    public ArrayList<Channel> items=new ArrayList<Channel>();

}
