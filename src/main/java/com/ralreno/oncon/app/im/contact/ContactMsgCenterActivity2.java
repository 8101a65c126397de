/*
 * Lists every conversation in ImDataManager's session map. Ids that match a loaded group show the
 * group's name; all others show the contact's short name. A tap opens that chat. When launched
 * with launch 25, a tap instead forwards the messages in the SelectDataMap extra to the chosen
 * chat, in time order, and finishes with RESULT_OK.
 */
package com.ralreno.oncon.app.im.contact;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.GroupEntity;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.app.im.data.ImDbManager;

import java.util.ArrayList;
import java.util.Map;

import unnamed.ChatMessage;
import unnamed.ChatNavigator;

/**
 * The conversations held, by name (a group's name, a person's shown name): a tap opens that chat,
 * or, picking the chat to forward messages to (launch 25: the chosen messages by id in
 * SelectDataMap), forwards every chosen message there, oldest first.
 */
public class ContactMsgCenterActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids are copied once so that list positions stay paired with names even if sessions
        // change while the screen is open.
        final ArrayList<String> chats = new ArrayList<>(ImDataManager.getInstance().getSessionMap().keySet());
        final ArrayList<String> names = new ArrayList<>();
        for (String chat : chats) {
            GroupEntity group = ImDataManager.getInstance().getGroup(chat);
            names.add(group != null ? group.name : ImDataManager.getInstance().getContactController().getShortName(chat));
        }
        ListView list = new ListView(this);
        list.setId(R.id.im_forward_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String target = chats.get(position);
            // Any launch value other than 25, including a missing extra read as 0, opens the chat
            // instead of forwarding.
            if (getIntent().getIntExtra("launch", 0) != 25) {
                ChatNavigator.openChatWithName(this, target, names.get(position));
                return;
            }
            ArrayList<ChatMessage> messages = new ArrayList<>(
                    ((Map<String, ChatMessage>) getIntent().getSerializableExtra("SelectDataMap")).values());
            // Map values come in no promised order, so they are sorted by time. Messages stamped
            // 30, 10 and 20 are sent as 10, 20, 30.
            messages.sort((a, b) -> Long.compare(a.time, b.time));
            for (ChatMessage m : messages) {
                // A fresh sender is fetched for each message, each bound to the target as a group
                // or a one-to-one chat.
                ImDbManager.getInstance().getSenderFactory().getSender(target).forwardMessage(m.content, target, m.kind);
            }
            setResult(RESULT_OK);
            finish();
        });
        setContentView(list);
    }
}
