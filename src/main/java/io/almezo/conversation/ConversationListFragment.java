package io.almezo.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.almezo.common.BaseFragment;
import io.almezo.data.ConversationDao;
import io.almezo.models.Conversation;

import java.util.ArrayList;

/**
 * The user's stored conversations, most recently updated first, each shown by its target.
 */
public class ConversationListFragment extends BaseFragment {

    public static final String TAG = "ConversationListFragment";

    public static ConversationListFragment newInstance() {
        return new ConversationListFragment();
    }

    @Override
    public String getTitle() {
        return "消息";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> texts = new ArrayList<>();
        for (Conversation conversation : new ConversationDao(getContext()).GetAll()) {
            texts.add(conversation.Target);
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
        return list;
    }
}
