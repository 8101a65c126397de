package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

/** Shows the photo to send (image_path) for the chat (data); sending returns it as imagepath. */
public class ImageFilterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("image_path");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        Button send = new Button(this);
        send.setId(R.id.image_filter_send);
        send.setText(R.string.app_im_send);
        send.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("imagepath", path));
            finish();
        });
        layout.addView(send);
        layout.addView(image);
        setContentView(layout);
    }
}
