package com.ralreno.oncon.app.im.ui;

import unnamed.ChatMessage;

/** A message bubble's menu action ("Quoted", "GotoOriginal"). */
public interface MessageActionListener {

    void onMessageAction(String action, int index, ChatMessage message);
}
