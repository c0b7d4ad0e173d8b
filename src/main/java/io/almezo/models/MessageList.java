/*
 * Page of messages whose address comes from its own href or from its owning conversation.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 会话消息列表类
 */
public class MessageList {

    public int count;
    public int limit;
    public int total;
    public ArrayList<Message> items;
    private String href;
    private Conversation owner;

    /**
     * Prefers the explicit href. Otherwise it derives one from the owner: an owner href of /c/5
     * gives /c/5/messages. With neither, it returns null.
     */
    public String getHref() {
        if (href != null) {
            return href;
        } else if (owner != null && owner.href != null) {
            return owner.href + "/messages";
        } else {
            return null;
        }
    }


    /**
     * Both constructors start items as an empty list, but only the second sets an owner for
     * getHref to fall back on.
     */
    public MessageList() {
        items = new ArrayList<Message>();
    }

    public MessageList(Conversation owner) {
        this.owner = owner;
        this.items = new ArrayList<Message>();
    }

    @Override
    public String toString() {
        return "MessageList: " + getHref();
    }

}
