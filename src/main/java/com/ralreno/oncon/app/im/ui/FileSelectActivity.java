package com.ralreno.oncon.app.im.ui;

import com.ralreno.oncon.activity.BaseActivity;

/** Picks a file to send in a chat (extra sRoot; returns oncon_file_path); the chat area brings its screen. */
public class FileSelectActivity extends BaseActivity {
}
