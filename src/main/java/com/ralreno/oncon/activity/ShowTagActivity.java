package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.AccountController;
import unnamed.AccountSession;

/**
 * The user's tags: they are listed, one is added from the field, and the last one removed.
 */
public class ShowTagActivity extends BaseActivity {

    private AccountController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_tag);
        controller = new AccountController(this);
        setValue();
    }

    /** Shows the session's tags. */
    public void setValue() {
        ((TextView) findViewById(R.id.tags_TV)).setText(AccountSession.getInstance().getLabels());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.addtag_BTN) {
            controller.addTag(((EditText) findViewById(R.id.tag_ET)).getText().toString().trim());
        } else if (v.getId() == R.id.deltag_BTN) {
            String[] tags = AccountSession.getInstance().getLabels().split("\n");
            controller.removeTag(tags[tags.length - 1]);
        }
    }
}
