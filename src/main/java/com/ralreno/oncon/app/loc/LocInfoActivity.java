package com.ralreno.oncon.app.loc;

import com.ralreno.oncon.activity.BaseActivity;

/** The location app's picker for a chat; the chat area brings its screen. */
public class LocInfoActivity extends BaseActivity {
}
