package com.ralreno.camera;

import com.ralreno.oncon.activity.BaseActivity;

/** Records a video to send in a chat (result 20102); the chat area brings its screen. */
public class CameraIMActivity extends BaseActivity {
}
