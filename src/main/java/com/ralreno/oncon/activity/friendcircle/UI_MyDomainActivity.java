/*
 * Shows one line of text: the person_domain string filled with the contact's short name for the
 * number in the domain_mobile extra. The name is looked up through ImDataManager's contact cache.
 * The view is a single TextView built in code rather than a layout.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ImDataManager;

/**
 * A person's domain in the friend circle (extra "domain_mobile").
 */
public class UI_MyDomainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mobile = getIntent().getStringExtra("domain_mobile");
        TextView text = new TextView(this);
        text.setText(getString(R.string.person_domain, ImDataManager.getInstance().getContactController().getShortName(mobile)));
        setContentView(text);
    }
}
