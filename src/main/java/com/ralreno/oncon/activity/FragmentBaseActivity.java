package com.ralreno.oncon.activity;

/**
 * Base of the screens that host fragments (the main screen's tabs).
 */
public class FragmentBaseActivity extends BaseActivity {
}
