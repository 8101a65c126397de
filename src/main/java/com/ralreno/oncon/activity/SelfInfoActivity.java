package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.core.util.HeadImageHelper;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;

import unnamed.AccountController;
import unnamed.AccountSession;

/**
 * The user's own information: name, mobile and head picture; tapping the picture picks a new one
 * and uploads it.
 */
public class SelfInfoActivity extends BaseActivity {

    private HeadImageHelper imageHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_info);
        imageHelper = HeadImageHelper.getInstance(this);
        setValues();
    }

    /** Shows the session's account and the stored head picture. */
    public void setValues() {
        AccountSession session = AccountSession.getInstance();
        ((TextView) findViewById(R.id.username_TV)).setText(session.getUsername());
        ((TextView) findViewById(R.id.mobile_TV)).setText(session.getMobile());
        ((ImageView) findViewById(R.id.head_IV)).setImageBitmap(BitmapFactory.decodeFile(
                AccountController.headImageFile(session.getUsername(), "1").getAbsolutePath()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.head_IV) {
            startActivityForResult(new Intent(this, FriendCicleSelectImageActivity.class), 20010);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20010 && resultCode == RESULT_OK) {
            try {
                imageHelper.handleActivityResult(requestCode, null, data, (ImageView) findViewById(R.id.head_IV),
                        AccountSession.getInstance().getUsername(), true);
            } catch (Exception e) {
                Log.logException(e);
            }
        }
    }
}
