/*
 * Opens the platform content picker for any image type as soon as it is created. When a picture
 * comes back, it appends that picture to the shared SelectImageCache.selected list. It then passes
 * the picker's own result code and data back to its caller and closes. While selected is still
 * null, meaning init has not run, nothing is added.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralreno.core.util.GalleryUtil;

/**
 * Picks a picture from the device's gallery into the selection (SelectImageCache) and hands it
 * back to the screen that asked.
 */
public class FriendCicleSelectImageActivity extends Activity {

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, a null intent or an uninitialised cache only skips the add. The
        // activity still returns the same result and finishes.
        if (resultCode == RESULT_OK && data != null && SelectImageCache.selected != null) {
            SelectImageData picked = new SelectImageData();
            picked.path = GalleryUtil.getImagePath(this, data);
            SelectImageCache.selected.add(picked);
        }
        setResult(resultCode, data);
        finish();
    }
}
