package com.ralreno.oncon.activity.transfer;

import com.ralreno.oncon.activity.BaseActivity;

/** Transfers money to a person (extra data); the wallet area brings its screen. */
public class TransferPersonActivity extends BaseActivity {
}
