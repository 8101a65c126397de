package com.ralreno.oncon.app.luckypacket;

import com.ralreno.oncon.activity.BaseActivity;

/** Sends a red packet to a chat group (extra data, the group); the wallet area brings its screen. */
public class LuckyPacketGroupActivity extends BaseActivity {
}
