/*
 * Builds one chat row per message from the shared list. Every part of a recycled row is set again,
 * so nothing of the message it last showed remains. Selection is a map keyed by message id that
 * the chat screen reads through getSelectedMap, and multiSelect decides whether checkboxes show
 * and taps toggle entries. A long press opens a dialog only outside multi-select and only when the
 * context is a MultiSelectListener; its picks seed the selection and ask the screen for its bar,
 * pass a quote to the screen, or send a recall through MessageSender.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ChatSession;
import com.ralreno.oncon.app.im.ui.MessageActionListener;
import com.ralreno.oncon.app.im.ui.MultiSelectListener;
import com.ralreno.oncon.app.sip.ui.SipCallManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.ChatMessage;
import unnamed.ChatMessage.MessageKind;
import unnamed.MessageSender;

/**
 * The chat's rows: who wrote, the message (text, or the kind and name of an attachment) and, for
 * the user's own, whether it is sending, sent or failed, above it the message it quotes (a tap goes
 * there). A long press offers choosing messages (the chat screen shows its forward/delete bar; then a
 * tap marks or unmarks one), quoting it and, for the user's own sent message, recalling it.
 */
public class IMMessageListAdapter extends BaseAdapter {

    private final Context context;
    private final List<ChatMessage> messages;
    /**
     * Chosen messages by id; the id is the only key, so two list entries sharing an id count as
     * one choice.
     */
    private final HashMap<String, ChatMessage> selected = new HashMap<>();
    /**
     * When true, rows show their checkbox and a tap toggles the row's message; otherwise a tap
     * does nothing.
     */
    private boolean multiSelect;
    /** The voice note playing, if any. */
    public MediaPlayer audioPlayer;

    public IMMessageListAdapter(Context context, SipCallManager sip, String chatId, String chatName,
            List<ChatMessage> messages, ChatSession.ChatType type, boolean secret) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever messages are inserted or sorted ahead of a
        // row.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row arrives with the previous message's text, checkbox and listeners, so each
        // is set again below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.app_im_message_item, parent, false);
        }
        final ChatMessage m = messages.get(position);
        CheckBox check = view.findViewById(R.id.im_item_check);
        check.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        check.setChecked(selected.containsKey(m.messageId));
        ((TextView) view.findViewById(R.id.im_item_sender)).setText(m.sender);
        ((TextView) view.findViewById(R.id.im_item_content)).setText(describe(m));
        TextView status = view.findViewById(R.id.im_item_status);
        // Received messages show no status. For sent ones the checks run in order: a draft reads
        // as sending, an error as failed, a read one as read, anything else as sent.
        status.setText(m.direction != ChatMessage.MessageDirection.SEND_MESSAGE ? ""
                : context.getString(m.status == ChatMessage.MessageStatus.STATUS_DRAFT ? R.string.sending
                : m.status == ChatMessage.MessageStatus.STATUS_ERROR ? R.string.app_im_status_failed
                : m.readStatus == ChatMessage.ReadStatus.READ ? R.string.app_im_status_read : R.string.app_im_status_sent));
        view.setOnClickListener(v -> {
            if (multiSelect) {
                // remove returns null only when the id was not chosen, so one lookup both unmarks
                // a chosen message and marks a new one.
                if (selected.remove(m.messageId) == null) {
                    selected.put(m.messageId, m);
                }
                // Redraws all rows so each checkbox matches the map.
                notifyDataSetChanged();
            }
        });
        TextView quote = view.findViewById(R.id.im_item_quote);
        // The quote line is hidden and emptied for a message that quotes nothing, so a recycled
        // row never keeps another message's quote.
        quote.setVisibility(m.referenced == null ? View.GONE : View.VISIBLE);
        quote.setText(m.referenced == null ? "" : m.referenced.sender + ": " + describe(m.referenced));
        quote.setOnClickListener(v -> ((MessageActionListener) context).onMessageAction("GotoOriginal", position, m.referenced));
        view.setOnLongClickListener(v -> {
            // While choosing messages the long press opens nothing but is still consumed.
            if (!multiSelect && context instanceof MultiSelectListener) {
                // Only statuses declared at or after STATUS_SENT in the enum qualify, and a
                // message that is itself a recall notice never does.
                boolean own = m.direction == ChatMessage.MessageDirection.SEND_MESSAGE && m.kind != MessageKind.TYPE_REPEAL
                        && m.status.ordinal() >= ChatMessage.MessageStatus.STATUS_SENT.ordinal();
                String[] items = {context.getString(R.string.app_im_choose), context.getString(R.string.app_im_quote),
                        context.getString(R.string.app_im_recall)};
                // copyOf trims the array to two entries when the message is not the user's own
                // sent one, dropping recall; so which is 2 only for recall.
                new AlertDialog.Builder(context).setItems(Arrays.copyOf(items, own ? 3 : 2), (d, which) -> {
                    if (which == 0) {
                        // The long-pressed message is chosen first, so the bar opens with one
                        // message already marked.
                        selected.put(m.messageId, m);
                        ((MultiSelectListener) context).showMultiSelectBar(0);
                    } else if (which == 1) {
                        ((MessageActionListener) context).onMessageAction("Quoted", position, m);
                    } else {
                        // The recall is flagged as a group recall only for group chats; the row
                        // itself is not changed here.
                        MessageSender.getInstance().sendRepeal(m.chatId, m.messageId, m.chatType == ChatSession.ChatType.GROUP);
                    }
                }).show();
            }
            // Returning true keeps the long press from also firing the row's click.
            return true;
        });
        return view;
    }

    /**
     * Turns a message into one line of text, used both for its row and for any quote of it.
     */
    private String describe(ChatMessage m) {
        switch (m.kind) {
            case TYPE_TEXT:
                return m.content;
            case TYPE_REPEAL:
                return context.getString(R.string.app_im_recalled);
            case TYPE_FILE:
                return "[" + context.getString(R.string.app_im_kind_file) + "] " + m.fileName;
            case TYPE_IMAGE:
                return "[" + context.getString(R.string.app_im_kind_image) + "]";
            default:
                // Other kinds show their enum name without its first five characters, lowercased,
                // so TYPE_SNAP_PIC reads "[snap_pic]".
                return "[" + m.kind.name().substring(5).toLowerCase() + "]";
        }
    }

    public boolean isBusy() {
        return false;
    }

    /** The chosen messages by id. */
    public HashMap<String, ChatMessage> getSelectedMap() {
        // The map itself is returned, so changes the caller makes to it show in the rows on the
        // next redraw.
        return selected;
    }

    /** Whether a chosen message burns after reading (it is forwarded only after a warning). */
    public boolean hasSpecialMessage() {
        // Scans every chosen message; an empty selection yields false.
        for (ChatMessage m : selected.values()) {
            if (m.kind == MessageKind.TYPE_SNAP_PIC) {
                return true;
            }
        }
        return false;
    }

    public void setMultiSelectMode(boolean multiSelect, int type) {
        this.multiSelect = multiSelect;
        // Redraws so every row shows or hides its checkbox; the selection map is kept as it is.
        notifyDataSetChanged();
    }

    public void release() {
        // With no player set this does nothing.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }
}
