/*
 * A text view that hides itself when load is called, for any chat type and id it is given; release
 * does nothing.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.app.im.data.ChatSession;

/** The lucky packets waiting in a chat; hidden while there are none. */
public class PacketPoolPopView extends TextView {

    public PacketPoolPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(ChatSession.ChatType type, String chatId) {
        setVisibility(GONE);
    }

    public void release() {
    }
}
