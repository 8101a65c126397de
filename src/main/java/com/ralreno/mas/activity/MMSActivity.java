/*
 * Keeps the compose state where other code can reach it. The mobiles list and the picked bitmap
 * are static, so they outlive this instance and are read through mobileContainer and getBitmap;
 * onCreate rebinds the container and clears the bitmap. The add and pick buttons start child
 * screens, and onActivityResult adds their results as mobile rows or decodes them into the bitmap.
 * Preview passes the typed texts, whether an image exists and the number of mobiles to
 * MMSPreviewActivity. onCreate also starts a fetch of the MAS account key that sending needs.
 */
package com.ralreno.mas.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.ByteArrayOutputStream;

/**
 * Activity: composes an MMS (title, text, an image and the mobiles to send to), opens the preview
 * that sends it, and the history of sent messages.
 */
public class MMSActivity extends BaseActivity {

    private static final int REQUEST_MOBILE = 1;
    private static final int REQUEST_IMAGE = 2;

    /** The added mobiles, one child each, the number in its tag. */
    public static LinearLayout mobileContainer;
    private static Bitmap bitmap;

    private EditText titleInput;
    private EditText contentInput;
    private ImageView imageView;

    public static Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Re-encodes as JPEG at quality 80; bmp must not be null.
     */
    public static byte[] bitmap2Bytes(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mas_mms);
        mobileContainer = (LinearLayout) findViewById(R.id.mas_mms_mobiles);
        titleInput = (EditText) findViewById(R.id.mas_mms_title_input);
        contentInput = (EditText) findViewById(R.id.mas_mms_content_input);
        imageView = (ImageView) findViewById(R.id.mas_mms_picked);
        // Cleared so a new compose does not carry over the previous screen's picture.
        bitmap = null;
        // These four buttons lead to onClick; the title bar's left button is wired by
        // BaseActivity.setContentView.
        for (int id : new int[]{R.id.mas_mms_add, R.id.mas_mms_pick, R.id.mas_mms_preview, R.id.mas_mms_history}) {
            findViewById(id).setOnClickListener(this);
        }
        // The key request runs on its own thread and writes HistoryLoader.ACCOUNT_KEY; a send made
        // before it completes uses whatever key was there before.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new HistoryLoader(MMSActivity.this).loadAccountKey();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.mas_mms_add) {
            // AddMobileActivity returns the number in MOBILE_NO.
            startActivityForResult(new Intent().setClassName(this, "com.ralreno.mas.activity.AddMobileActivity"), REQUEST_MOBILE);
        } else if (id == R.id.mas_mms_pick) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
        } else if (id == R.id.mas_mms_preview) {
            Intent intent = new Intent(this, MMSPreviewActivity.class);
            intent.putExtra("TITLE", titleInput.getText().toString());
            intent.putExtra("CONTENT", contentInput.getText().toString());
            // FLAG is true only when a picture was decoded; the bitmap itself does not go into the
            // intent.
            intent.putExtra("FLAG", bitmap != null);
            intent.putExtra("MOBILE_NUM", mobileContainer.getChildCount());
            startActivity(intent);
        } else if (id == R.id.mas_mms_history) {
            startActivity(new Intent(this, HistoryActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_MOBILE) {
            String mobile = data.getStringExtra("MOBILE_NO");
            TextView view = new TextView(this);
            view.setText(mobile);
            // The tag holds the number, so the list can be read back from mobileContainer's
            // children.
            view.setTag(mobile);
            mobileContainer.addView(view);
        } else if (requestCode == REQUEST_IMAGE) {
            try {
                // decodeStream returns null for content it cannot decode, which leaves bitmap null
                // and clears the image view.
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                Log.logException(e);
            }
        }
    }
}
