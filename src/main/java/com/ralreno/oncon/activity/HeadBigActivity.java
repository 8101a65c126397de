package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.widget.HeadImageView;

/**
 * A person's head picture over the whole screen (extra "data": the number); a tap closes it.
 */
public class HeadBigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeadImageView head = new HeadImageView(this, null);
        head.setMobile(getIntent().getStringExtra("data"));
        head.setOnClickListener(this);
        setContentView(head);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
