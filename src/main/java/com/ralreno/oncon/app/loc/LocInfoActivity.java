package com.ralreno.oncon.app.loc;

/** The location app's picker for a chat: the chat's location screen. */
public class LocInfoActivity extends com.ralreno.oncon.activity.LocInfoActivity {
}
