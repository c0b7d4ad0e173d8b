/*
 * Invitations with their count; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 分享列表
 */
public class InviterList {
    public int count;
    public ArrayList<Inviter> items = new ArrayList<Inviter>();

}
