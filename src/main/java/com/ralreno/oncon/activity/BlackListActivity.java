/*
 * Blacklist screen that loads the blocked numbers on a worker thread and shows them in a list. The
 * request result is posted as an ApiResponse to BlackListHandler, which hides the progress dialog
 * and either fills the adapter or toasts an error. Tapping a number opens a chat if the number is
 * found in local contacts, or otherwise in the member records of the current user. Each lookup
 * first tries the number as given, then the form returned by StringUtil.convertMobile.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.core.util.StringUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.BlackListAdapter;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonBaseInfoData;
import com.ralreno.oncon.data.PersonInfoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.BlackListRequest;
import unnamed.ChatNavigator;
import unnamed.GroupDetailCache;
import unnamed.LocalContactDao;
import unnamed.MemberDao;
import unnamed.AccountSession;

public class BlackListActivity extends BaseActivity {

    /**
     * Assigned by the handler from the response data. Item clicks read it by position, so it must
     * match the adapter's list.
     */
    private ArrayList<String> blackList;
    private BlackListAdapter adapter;

    private ListView listView;
    private static final int MSG_LOAD_SUCCESS = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private BlackListHandler handler = new BlackListHandler(this);

    /**
     * Looks the number up in the MemberDao of the current session username. If the raw number
     * gives no row, it retries with the converted form, so one number can match in either stored
     * format.
     */
    public static boolean isExistsInEnContact(String msisdn) {
        //先按原号码查找，再按转换后的号码查找
        List members = new MemberDao(AccountSession.getInstance().getUsername()).findByMobile(msisdn);
        if (members != null && members.size() > 0)
            return true;
        String convertedMsisdn = StringUtil.convertMobile(msisdn);
        List convertedMembers = new MemberDao(AccountSession.getInstance().getUsername()).findByMobile(convertedMsisdn);
        return convertedMembers != null && convertedMembers.size() > 0;
    }

    /**
     * Queries the device's local contacts with the same raw-then-converted fallback as
     * isExistsInEnContact.
     */
    public static boolean isExistsInLocalContact(String msisdn) {
        //先按原号码查找，再按转换后的号码查找
        List contacts = LocalContactDao.getInstance(MyApplication.getInstance()).findByNumber(msisdn);
        if (contacts != null && contacts.size() > 0)
            return true;
        String convertedMsisdn = StringUtil.convertMobile(msisdn);
        List convertedContacts = LocalContactDao.getInstance(MyApplication.getInstance()).findByNumber(convertedMsisdn);
        return convertedContacts != null && convertedContacts.size() > 0;
    }

    static class BlackListHandler extends Handler {

        WeakReference<BlackListActivity> activityRef;

        BlackListHandler(BlackListActivity activity) {
            this.activityRef = new WeakReference<BlackListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BlackListActivity activity = activityRef.get();
            // If the activity has already been collected, the message is dropped.
            if (activity == null) {
                return;
            }
            ApiResponse response = (ApiResponse) msg.obj;
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    activity.hideProgressDialog();
                    // A null or empty list only shows the no_data toast, and no adapter is set, so
                    // the list stays empty and no items can be clicked.
                    activity.blackList = (ArrayList<String>) response.getData();
                    if (activity.blackList != null && activity.blackList.size() > 0) {
                        activity.adapter = new BlackListAdapter(activity, activity.blackList);
                        activity.listView.setAdapter(activity.adapter);
                    } else {
                        activity.toastToMessage(activity.getResources().getString(R.string.no_data));
                    }

                    break;
                case MSG_LOAD_FAILED:
                    activity.hideProgressDialog();
                    // An empty server message falls back to the "server no response" string.
                    if (TextUtils.isEmpty(response.getMessage())) {
                        activity.toastToMessage(activity.getResources().getString(R.string.enter_error_servernoresponse));
                    } else {
                        activity.toastToMessage(response.getMessage());
                    }
                    break;
            }
        }
    }


    private void initContentView() {
        initContentView(R.layout.activity_blacklist);
    }

    private void initView() {
        listView = findViewById(R.id.black_list);
    }

    /**
     * The network request runs on a new thread. The response goes back through the handler, which
     * always hides the progress dialog shown here.
     */
    private void loadBlackList() {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = new BlackListRequest(BlackListActivity.this).queryBlackList();
                // Only status "0" counts as success. Both branches attach the full response so the
                // handler can read data or message.
                if ("0".equals(response.getStatus())) {
                    Message msg = Message.obtain();
                    msg.obj = response;
                    msg.what = MSG_LOAD_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = response;
                    msg.what = MSG_LOAD_FAILED;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Local contacts are checked first, so a number present in both sources opens the
                // plain chat. A number found in neither source does nothing on tap.
                if (isExistsInLocalContact(blackList.get(position))) {
                    ChatNavigator.openChat(
                            BlackListActivity.this,
                            blackList.get(position));
                } else if (isExistsInEnContact(blackList.get(position))) {
                    // The display name comes from the group detail cache's short name for the
                    // number; both mobile and name are passed to openChatWithName.
                    PersonBaseInfoData data = new PersonInfoData();
                    data.mobile = blackList.get(position);
                    data.name = GroupDetailCache.getInstance(MyApplication.getInstance()).getShortName(blackList.get(position));
                    ChatNavigator.openChatWithName(BlackListActivity.this, data.mobile, data.name);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.common_title_TV_left) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initView();
        // The load result is posted to a handler on the main thread, so it cannot be handled
        // before onCreate returns. By then listView is set and the item listener is registered.
        loadBlackList();
        setListener();
    }
}
