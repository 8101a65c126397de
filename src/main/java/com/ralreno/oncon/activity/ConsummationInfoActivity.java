package com.ralreno.oncon.activity;

/**
 * Completing the profile after registration: the same information as SelfInfoActivity, with
 * the head picture refreshed once uploaded.
 */
public class ConsummationInfoActivity extends SelfInfoActivity {

    public void refreshHeadImage() {
        setValues();
    }
}
