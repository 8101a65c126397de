/*
 * Base for tabs hosted by a BaseActivity. The toast and dialog helpers forward to the host, so
 * they need an attached fragment whose activity is a BaseActivity, or the cast or call fails. It
 * also gives the notice handler and the click listener empty defaults, colours mTitleView, and
 * decides from the stored enterprise code whether the user's role allows the tab.
 */
package com.ralreno.oncon.activity;

import android.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;

/**
 * Base of the main screen's tabs: the title bar, toasts and the progress dialog through the host
 * screen, the local notices (finishNoti) and whether the user's role lets the tab be used.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, OnNotiReceiver.NotiHandler {

    public CustomWebTitleView mTitleView;

    public void toastToMessage(int resId) {
        ((BaseActivity) getActivity()).toastToMessage(resId);
    }

    public void showProgressDialog(int resId, boolean cancelable) {
        ((BaseActivity) getActivity()).showProgressDialog(resId, cancelable);
    }

    public void hideProgressDialog() {
        ((BaseActivity) getActivity()).hideProgressDialog();
    }

    /** A local notice the tab registered for arrived. */
    @Override
    public void finishNoti(String action) {
    }

    @Override
    public void onClick(View v) {
    }

    /** Lets the title bar take the skin's colours. */
    public void setTitleSkinEnable() {
        // Does nothing until mTitleView has been set.
        if (mTitleView != null) {
            mTitleView.setBackgroundColor(getResources().getColor(com.ralreno.oncon.R.color.title_bg));
        }
    }

    /** True when the user belongs to an enterprise (not only the personal default "9999"). */
    public boolean canDealByUserRole() {
        String enterCode = MyApplication.getInstance().mPreferencesMan.getEnterCodeRaw();
        // An empty code or "9999" gives false; any other code gives true.
        return !TextUtils.isEmpty(enterCode) && !"9999".equals(enterCode);
    }

    /** Shows or removes the prompt for users without an enterprise. */
    public void showNoEnterAccountPromptView() {
    }
}
