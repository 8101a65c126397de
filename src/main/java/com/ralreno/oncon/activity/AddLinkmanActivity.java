/*
 * Builds its form in code and loads the LinkManFriend from the data extra into the remark field.
 * On save it hands the trimmed remark to LinkManManager.updateRemark and finishes with the remark
 * as the result only when the update reports success.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.LinkManFriend;

import unnamed.LinkManManager;

/**
 * Edits a top contact's remark (extras "mode" "edit", "data" the LinkManFriend). The remark saved
 * is returned in the "remark" extra.
 */
public class AddLinkmanActivity extends BaseActivity {

    private EditText remarkEdit;
    private LinkManFriend friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data extra is required, because its remark is read straight into the field.
        friend = (LinkManFriend) getIntent().getSerializableExtra("data");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        remarkEdit = new EditText(this);
        remarkEdit.setHint(R.string.remark);
        remarkEdit.setText(friend.remark);
        layout.addView(remarkEdit);
        Button save = new Button(this);
        save.setText(R.string.save);
        // Save is the only view wired to onClick. The layout is a view, not a resource id, so
        // BaseActivity's title-bar wiring does not apply here.
        save.setOnClickListener(this);
        layout.addView(save);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        final String remark = remarkEdit.getText().toString().trim();
        new LinkManManager(this).updateRemark(friend, remark, success -> {
            if (success) {
                setResult(RESULT_OK, new Intent().putExtra("remark", remark));
                finish();
            } else {
                // On failure the screen stays open with the typed remark.
                toastToMessage(R.string.save_fail);
            }
        });
    }
}
