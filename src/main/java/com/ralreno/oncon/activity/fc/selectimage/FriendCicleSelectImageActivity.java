package com.ralreno.oncon.activity.fc.selectimage;

import com.ralreno.oncon.activity.BaseActivity;

/** Picks images or a video (extras channel, showCamera, canSelectImageAndVideo); the friend-circle area brings its screen. */
public class FriendCicleSelectImageActivity extends BaseActivity {
}
