package com.ralreno.oncon.activity;

/** Records a voice note over a photo (filePath, oncon_id; returns imagepath and audiopath); needs the microphone. */
public class SpeakImageActivity extends BaseActivity {
}
