/*
 * Shows a conversation's messages as a plain text list. newInstance copies "ID" and "UpState" from
 * an intent into the arguments, and onCreate reads them back. getTitle looks the conversation up
 * for its target name, and onCreateView builds a list of message contents. Both lookups go through
 * the DAOs on each call, so messages stored after the view is built show only when it is rebuilt.
 */
package io.almezo.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.almezo.common.BaseFragment;
import io.almezo.data.ConversationDao;
import io.almezo.data.MessageDao;
import io.almezo.models.Conversation;
import io.almezo.models.Message;

import java.util.ArrayList;

/**
 * Chat with a shop: the stored messages of the conversation whose API ID the intent carries as
 * "ID", oldest first. "UpState" is kept as the intent gives it.
 */
public class ChatFragment extends BaseFragment {

    public static final String TAG = "ChatFragment";

    private String mConversationID;
    private String mUpState;

    public static ChatFragment newInstance(Intent intent) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        // Extras missing from the intent are stored as null arguments.
        args.putString("ID", intent.getStringExtra("ID"));
        args.putString("UpState", intent.getStringExtra("UpState"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and that null ID is what the lookups below
        // receive.
        if (getArguments() != null) {
            mConversationID = getArguments().getString("ID");
            mUpState = getArguments().getString("UpState");
        }
    }

    @Override
    public String getTitle() {
        Conversation conversation = new ConversationDao(getContext()).Get(mConversationID);
        // Falls back to the fixed title when no conversation is found or it has no target.
        return conversation != null && conversation.Target != null ? conversation.Target : "聊天";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> texts = new ArrayList<>();
        // Only each message's content text is shown, in the order the DAO returns them.
        for (Message message : new MessageDao(getContext()).GetAllByConversationID(mConversationID)) {
            texts.add(message.content);
        }
        // The list is built in code with no layout resource, and container is not used.
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
        return list;
    }
}
