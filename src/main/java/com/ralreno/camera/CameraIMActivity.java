/*
 * Creates a video file and a thumbnail file in the cache folder, both named after the current time
 * in milliseconds, and asks the system camera to record into the video file for at most 10
 * seconds. On return it publishes the thumbnail path in CaptureResult.paths and sets RESULT_OK
 * only when the camera reported success, the video file exists and VideoUtil wrote the thumbnail.
 * Every other outcome finishes with the default result and leaves CaptureResult untouched.
 */
package com.ralreno.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ralreno.core.util.VideoUtil;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.StoragePath;

/**
 * Records a short video to send in a chat (request 20102) through the system camera into
 * Video/&lt;name&gt;.mp4, writes its Thumbnail/&lt;name&gt;.jpg and hands the thumbnail on in CaptureResult.
 */
public class CameraIMActivity extends BaseActivity {

    private File video, thumbnail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = String.valueOf(System.currentTimeMillis());
        video = new File(StoragePath.getCacheDir(), "Video/" + name + ".mp4");
        thumbnail = new File(StoragePath.getCacheDir(), "Thumbnail/" + name + ".jpg");
        // The Video and Thumbnail folders may not exist yet, and the camera and VideoUtil write
        // into them.
        video.getParentFile().mkdirs();
        thumbnail.getParentFile().mkdirs();
        startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(video)).putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && video.exists() && VideoUtil.createThumbnail(video.getPath(), thumbnail.getPath())) {
            CaptureResult.paths = new ArrayList<>();
            CaptureResult.paths.add(thumbnail.getPath());
            setResult(RESULT_OK);
        }
        finish();
    }
}
