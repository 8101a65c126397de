package com.ralreno.oncon.app.luckypacket;

import com.ralreno.oncon.activity.BaseActivity;

/** Sends a red packet to a person (extra data); the wallet area brings its screen. */
public class LuckyPacketPersonActivity extends BaseActivity {
}
