package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ralreno.mas.activity.MMSActivity;
import com.ralreno.oncon.R;

/**
 * The main screen, shown after login: the host of the app's tabs.
 */
public class FragmentMainActivity extends FragmentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.mas_mms_menu, 0, R.string.mas_mms_title);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mas_mms_menu) {
            startActivity(new Intent(this, MMSActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
