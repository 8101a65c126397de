package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.lockpattern.GestureLockHelper;

/**
 * The gesture lock: the user touches the points of a 3x3 grid in order and confirms. With a saved
 * pattern the points must match it; without one, the points drawn become the pattern. Then the
 * screen named by the extra "activity" opens.
 */
public class LockPatternActivity extends BaseActivity {

    private final StringBuilder pattern = new StringBuilder();
    private TextView tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_pattern);
        tip = findViewById(R.id.lock_pattern_tip);
        tip.setText(isSetting() ? R.string.lock_pattern_new : R.string.lock_pattern_draw);
        ViewGroup grid = findViewById(R.id.lock_pattern_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            final int point = i;
            grid.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pattern.indexOf(String.valueOf(point)) < 0) {
                        pattern.append(point);
                        v.setSelected(true);
                    }
                }
            });
        }
    }

    private boolean isSetting() {
        return TextUtils.isEmpty(new GestureLockHelper(this).getSavedPattern());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.lock_pattern_done) {
            return;
        }
        if (isSetting() && pattern.length() >= 4) {
            MyApplication.getInstance().mPreferencesMan.setLockPattern(pattern.toString());
        } else if (isSetting() || !pattern.toString().equals(new GestureLockHelper(this).getSavedPattern())) {
            toastToMessage(isSetting() ? R.string.lock_pattern_new : R.string.lock_pattern_wrong);
            pattern.setLength(0);
            ViewGroup grid = findViewById(R.id.lock_pattern_grid);
            for (int i = 0; i < grid.getChildCount(); i++) {
                grid.getChildAt(i).setSelected(false);
            }
            return;
        }
        try {
            startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("activity"))));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }
}
