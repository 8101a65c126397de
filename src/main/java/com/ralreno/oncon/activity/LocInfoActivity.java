package com.ralreno.oncon.activity;

/** Picks a location to send in a chat (result 10087); the chat area brings its screen. */
public class LocInfoActivity extends BaseActivity {
}
