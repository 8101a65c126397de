package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.GroupManager2;

/**
 * A group's video conference setting: whether the first member to enter is the host ("1"). Read
 * on opening and set on a tap, through GroupManager2, whose answers come back by UiHandler.
 */
public class IMGroupHostSetActivity extends BaseActivity {

    private static final int WHAT_QUERY = 1;
    private static final int WHAT_SET = 2;

    private final UiHandler handler = new UiHandler(this);
    private GroupManager2 manager;
    private String groupId;
    private CheckBox hostBox;

    /** Hands the backend's answers to the screen on the main thread while it is open. */
    public static class UiHandler extends Handler {

        private final WeakReference<IMGroupHostSetActivity> activity;

        UiHandler(IMGroupHostSetActivity activity) {
            super(Looper.getMainLooper());
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IMGroupHostSetActivity a = activity.get();
            if (a != null && !a.isFinishing()) {
                a.onResult(msg.what, (ApiResponse) msg.obj);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group_host_set);
        groupId = getIntent().getStringExtra("data");
        manager = new GroupManager2(this);
        hostBox = (CheckBox) findViewById(R.id.group_host_first_CB);
        hostBox.setEnabled(false);
        manager.getFirstEnterHostWithHandler(handler, WHAT_QUERY, groupId);
    }

    private void onResult(int what, ApiResponse result) {
        hostBox.setEnabled(true);
        if (what == WHAT_QUERY && result.isSuccess()) {
            hostBox.setChecked("1".equals(((JSONObject) result.getData()).optString("optType")));
        } else if (what == WHAT_SET) {
            if (!result.isSuccess()) {
                hostBox.setChecked(!hostBox.isChecked());
            }
            toastToMessage(result.isSuccess() ? getString(R.string.group_host_set_success)
                    : getString(R.string.group_host_set_fail) + result.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.group_host_first_CB) {
            hostBox.setEnabled(false);
            manager.setFirstEnterHostWithHandler(handler, WHAT_SET, groupId, hostBox.isChecked() ? "1" : "0");
        }
    }
}
