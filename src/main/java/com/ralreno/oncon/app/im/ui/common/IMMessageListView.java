/*
 * Holds a reference to the caller's message list and fills it from MessageStore through the chat
 * screen's filter. On refresh it sorts that list by time in place and tells the adapter to redraw.
 * A new-message pop counts messages that arrive while the last row is off screen, and the count is
 * reset when the list scrolls to the bottom.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralreno.oncon.app.im.ui.IMMessageListActivity;

import java.util.Collections;
import java.util.List;

import unnamed.ChatMessage;
import unnamed.MessageStore;

/**
 * The chat's messages, oldest at the top, ordered by time however the list was filled.
 */
public class IMMessageListView extends ListView {

    private List<ChatMessage> messages;
    private IMMessageMsgPop newMsgPop;
    private int unreadMsgCount;

    public IMMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the list with the chat's stored messages that the chat screen shows. */
    public void loadMessages(String chatId, List<ChatMessage> list, boolean secret) {
        // The caller's list is kept and appended to, not copied or cleared, so refresh later sorts
        // the same list the adapter shows.
        messages = list;
        for (ChatMessage m : MessageStore.getInstance().getMessages(chatId)) {
            // Outside the chat screen every stored message is added.
            if (!(getContext() instanceof IMMessageListActivity) || ((IMMessageListActivity) getContext()).shouldShowMessage(m)) {
                list.add(m);
            }
        }
    }

    /** Orders the rows by time and redraws them. */
    public void refresh() {
        if (messages != null) {
            // Sorting holds the list's own lock, so code that adds to the list under the same lock
            // can't interleave with it.
            synchronized (messages) {
                // Ascending by time; the sort is stable, so messages with equal times keep their
                // order.
                Collections.sort(messages, (a, b) -> Long.compare(a.time, b.time));
            }
        }
        ListAdapter adapter = getAdapter();
        if (adapter instanceof IMMessageListAdapter) {
            ((IMMessageListAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void setNewMsgPop(IMMessageMsgPop pop) {
        newMsgPop = pop;
    }

    public void setUnreadMsgCount(int count) {
        unreadMsgCount = count;
    }

    /** A message came in: the pop tells of it while the last rows are not in view. */
    public void onNewMessage(String chatId, ChatMessage message) {
        post(() -> {
            // With 10 rows and row 7 the last one visible, 7 < 9, so the pop shows the count
            // raised by one; with the last row in view nothing is counted.
            if (newMsgPop != null && getCount() > 0 && getLastVisiblePosition() < getCount() - 1) {
                newMsgPop.show(++unreadMsgCount);
            }
        });
    }

    public void scrollToMessage(String messageId) {
        // Matches by list index, which equals the row position while the adapter shows this same
        // list; an unknown id or a released list leaves the scroll as it is.
        for (int i = 0; messages != null && i < messages.size(); i++) {
            if (messages.get(i).messageId.equals(messageId)) {
                setSelection(i);
                return;
            }
        }
    }

    public void scrollToBottom() {
        if (getCount() > 0) {
            setSelection(getCount() - 1);
        }
        if (newMsgPop != null) {
            // The count restarts only when a pop is set.
            unreadMsgCount = 0;
            newMsgPop.hide();
        }
    }

    public void release() {
        // After this, refresh and scrollToMessage skip the list.
        messages = null;
    }
}
