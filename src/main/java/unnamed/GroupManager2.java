/*
 * Coordinates group-chat actions for the UI: changing admins, leaving, entry permission, QR codes,
 * creating groups, adding and checking members, and opening chats. Most public methods check their
 * preconditions, call showLoading, and start an inner AsyncTask or Thread; that task calls
 * hideLoading in onPostExecute and then notifies a small listener interface. State shared across
 * calls is the per-account group-type cache, created only in initCache, so anything that reads
 * groupListCache needs initCache to have run first. Entry-permission values go from the cache to a
 * server query and end up in GroupEntity.inRight.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.core.util.AnalyticsEvents;
import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.BitmapSaver;
import com.ralreno.core.util.CryptoUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.im.data.GroupEntity;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.app.im.data.ImDbManager;
import com.ralreno.oncon.app.im.group.CreateGroupActivity;
import com.ralreno.oncon.app.im.group.GroupInfo;
import com.ralreno.oncon.app.im.group.GroupType;
import com.ralreno.oncon.app.im.group.SelectGroupTypeActivity;
import com.ralreno.oncon.app.im.ui.IMGroupHostSetActivity;
import com.ralreno.oncon.app.team.TeamPromptDialog;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The context field and the showLoading, hideLoading, showToast, showMessage and showAlert helpers
 * used throughout come from BaseController.
 */
public class GroupManager2 extends BaseController {

    /**
     * Created once per controller with the constructor's context; the in-right, QR code and
     * type-list calls reuse it, while the type and type-detail tasks build their own GroupService.
     */
    GroupService groupService;

    /**
     * Role strings sent to GroupEntity.setMemberRole: MEMBER_ROLE removes admin rights and
     * OWNER_ROLE grants them. ChangeAdminRoleTask also uses them to pick its toast text.
     */
    public static String MEMBER_ROLE = "member";
    public static String OWNER_ROLE = "owner";

    public static int REQUEST_CODE_GROUP_TYPE = 1001;
    public static int REQUEST_CODE_CREATE = 1001;

    public static String GROUP_TYPE_DETAIL_SELECT = "groupTypeDetail_select";

    public static String CREATE_GROUP_TYPE = "createGroup_type";
    /**
     * Stays null until initCache runs; it holds group types and cached entry permissions for the
     * current account.
     */
    GroupListCache groupListCache;

    public static boolean enabled = true;

    /**
     * The service gets the same context as the controller, so its work is tied to that context's
     * lifetime.
     */
    public GroupManager2(Context context) {
        super(context);
        groupService = new GroupService(context);
    }

    // 发起聊天,选择成员
    public static Intent createGroupIntent(Context context){
        // Always opens CreateGroupActivity, whereas selectGroupTypeIntent can open the
        // type-selection screen first.
        return new Intent(context,CreateGroupActivity.class);

    }


    /**
     * Static, so one lock is shared by every GroupManager2 instance and only one thread at a time
     * can check and mark the create-group prompt.
     */
    private static final Object LOCK = new Object();

    /**
     * All three must hold: the prompt was never shown, a last-login time was recorded (non-zero),
     * and at least 5 * 60 * 1000 = 300000 ms (five minutes) has passed since then. Example: a
     * login 299999 ms ago gives false, and one 300000 ms ago gives true.
     */
    private boolean shouldShowCreatePrompt() {
        return !MyApplication.getInstance().mPreferencesMan.hasShowCreateGroupPw()
                && MyApplication.getInstance().mPreferencesMan.getLastLoginTime() != 0
                && System.currentTimeMillis() - MyApplication.getInstance().mPreferencesMan.getLastLoginTime() >= 5 * 60 * 1000;
    }

    // 修改管理员
    public void changeAdminRole(final GroupEntity group, final String userId, final AdminRoleListener listener) {

        // Only a current admin, matched by the session's mobile number, may change roles; anyone
        // else only sees the no-right toast.
        if (group.admins.contains(AccountSession.getInstance().getMobile())) {

            // Tapping your own entry means stepping down, so the user is asked to confirm first
            // instead of the change being sent at once.
            if (userId.equals(AccountSession.getInstance().getMobile())) {
                // 点自己，提示
                CommonDialog dlg = new CommonDialog(context);
                dlg.setTitleVisibility(View.GONE);
                int adminCount = group.admins.size();
                dlg.setMessage(adminCount == 1 ? R.string.group_unique_admin_cant_cancel
                        : R.string.group_cancel_own_admin_question);
                dlg.setNegativeButton(adminCount == 1 ? R.string.i_know : R.string.group_cancel_own_admin_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                if (adminCount == 1) {
                    dlg.setPositiveButtonVisibility(View.GONE);
                }
                else {
                    dlg.setPositiveButton(R.string.group_cancel_own_admin_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The loading indicator is shown before the dialog is dismissed;
                            // ChangeAdminRoleTask.onPostExecute hides it again.
                            showLoading(R.string.wait, true);
                            dialog.dismiss();

                            new ChangeAdminRoleTask(group, userId, MEMBER_ROLE, listener).execute();
                        }
                    });
                }
                dlg.show();
            }
            else {
                showLoading(R.string.wait, true);

                // Toggles the target's role: someone already in admins is demoted to MEMBER_ROLE
                // and anyone else is promoted to OWNER_ROLE.
                new ChangeAdminRoleTask(group, userId, group.admins.contains(userId)?MEMBER_ROLE:OWNER_ROLE, listener).execute();
            }

        }
        else {
            showToast(R.string.im_no_set_owner_right);
        }
    }

    // 修改管理员成员
    class ChangeAdminRoleTask extends AsyncTask<String, Integer, String> {

        String userId;
        AdminRoleListener listener;
        String role;
        GroupEntity group;

        /**
         * Holds everything the background call and the result toast need, because AsyncTask params
         * are not used here.
         */
        ChangeAdminRoleTask(GroupEntity group,String userId, String role, AdminRoleListener listener) {
            this.group = group;
            this.userId = userId;
            this.listener = listener;
            this.role = role;
        }

        @Override
        protected String doInBackground(String ... params) {
            // If setMemberRole throws, ret stays "", and since only "0" counts as success the
            // change is reported as failed.
            String ret = "";

            try {
                // Appending "" turns whatever setMemberRole returns into text so it can be
                // compared with "0".
                ret = group.setMemberRole(userId, role) + "";
            }
            catch (Exception e) {
                Log.logException(e);
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String ret) {
            hideLoading();

            // Chooses one of four toasts from two facts: success ("0") or failure, and whether the
            // request was a demotion (MEMBER_ROLE) or a promotion.
            showToast("0".equals(ret)?(MEMBER_ROLE.equals(role)?R.string.im_cancel_owner_success:R.string.im_set_owner_success)
                    :(MEMBER_ROLE.equals(role)?R.string.im_cancel_owner_fail:R.string.im_set_owner_fail));

            if (listener != null) {
                // The listener runs on the UI thread after the toast and receives the requested
                // role, not the role the server ended up with.
                listener.onAdminChanged(userId, role, "0".equals(ret));
            }
        }

    }

    //修改管理员回调
    public interface AdminRoleListener {

        /**
         * result is true only when setMemberRole returned 0.
         */
        public void onAdminChanged(String userId, String role, boolean result);

    }

    /**
     * Reads only the local cache and sends no server call; it needs initCache to have run.
     */
    public void loadInRight(GroupEntity group) {
        group.inRight = groupListCache.getInRight(group.id);
    }

    @Override
    public void initCache() {
        // The cache is keyed by the current account, so after an account switch this must run
        // again before cached data matches the new account.
        groupListCache = new GroupListCache(AccountSession.getInstance().getAccountKey());
    }

    //刷新入群权限
    public interface InRightListener {
        /**
         * Called after a setInRight attempt with the group's inRight value, which is still the old
         * value when the update failed.
         */
        public void onInRightResult(String groupId, int result);
        /**
         * Called with a cached or freshly queried value; it can fire on a worker thread.
         */
        public void onInRightPreview(String groupId, int result);
    }

    public void openCircleSpace(String groupId) {
        String wallUrl = ImDataManager.getInstance().getGroup(groupId).circleUrl;

        // The shared public space URL opens exactly as configured, without any credential token
        // added.
        if (AppConfig.PUBLIC_SPACE_URL.equals(wallUrl)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", context.getString(R.string.cicle_space));
            intent.putExtra("url", wallUrl);
            context.startActivity(intent);
        }
        else if (!TextUtils.isEmpty(wallUrl)) {
            String number = StringUtil.formatMobile(AccountSession.getInstance().getMobile());
            String uid = AccountSession.getInstance().getMobile();
            String pwd = AccountSession.getInstance().getPassword();

            String MD5pwd;
            // A stored password that already starts with "{md5}" (any case) is used as it is;
            // otherwise it is hashed and prefixed with "{MD5}". Example: "abc" becomes "{MD5}" +
            // md5("abc"), so encrypt always gets the prefixed form.
            if (pwd.toLowerCase().startsWith("{md5}")) {
                MD5pwd = CryptoUtil.encode(CryptoUtil.encrypt(number, uid, pwd,
                        AppConfig.TOKEN_KEY));
            }
            else {
                MD5pwd = CryptoUtil.encode(CryptoUtil.encrypt(number, uid, "{MD5}" +
                        CryptoUtil.md5(pwd), AppConfig.TOKEN_KEY));
            }


            Uri wallUri = Uri.parse(wallUrl);
            if (wallUri.getScheme() == null) {
                wallUrl = "https://" + wallUrl;
            }

            // The encoded token is appended directly, with no separator, so the configured circle
            // URL must end exactly where the token belongs.
            wallUrl = wallUrl+MD5pwd;

            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", context.getString(R.string.cicle_space));
            intent.putExtra("url", wallUrl);
            context.startActivity(intent);
        }
        else {
            // A null or empty circle URL reaches this branch and only shows the failure toast.
            showToast(R.string.cicle_space_open_fail);
        }
    }

    public List<GroupInfo> getGroupTypeList() {
        // Returns the cached list and never contacts the server; refreshGroupTypeList is what
        // updates it.
        return groupListCache.getList();
    }

    public void refreshGroupTypeList() {
        // The query runs on the caller's thread; nothing in this method moves it to a background
        // thread.
        ApiResponse resultInfo = groupService.queryGroupTypeList();
        // The cache is touched only when the response exists, has a non-empty raw body and reports
        // success; any failure keeps the old cached list.
        if (resultInfo != null && !TextUtils.isEmpty(resultInfo.getRawResponse()) && resultInfo.isSuccess()) {
            if (resultInfo.getData() != null) {
                List<GroupInfo> list = (List<GroupInfo>) resultInfo.getData();
                // The cache is replaced only when the new list differs by equals(). Clearing first
                // means no old entries are left mixed in, and ImDataManager gets the list only if
                // it is already initialized.
                if (!list.equals(groupListCache.getList())) {
                    groupListCache.clear();
                    groupListCache.save(list);
                    if (ImDataManager.isInitialized()) {
                        ImDataManager.getInstance().setGroupTypes(list);
                    }
                }
            }
        }
    }

    public void showCreatePrompt() {

        // The first check avoids taking the lock in the common case; the second check inside the
        // lock stops two threads from both showing the prompt.
        if (shouldShowCreatePrompt()) {
            synchronized (LOCK) {

                if (shouldShowCreatePrompt()) {
                    // A null groups list means groups are not loaded yet, so the method returns
                    // without marking the prompt and a later call can try again.
                    if (ImDataManager.getInstance().groups == null) {
                        return;
                    }
                    else if (ImDataManager.getInstance().groups.size() > 0) {
                        // A user who already has groups is marked as prompted for good, without
                        // ever seeing the dialog.
                        MyApplication.getInstance().mPreferencesMan.setHasShowCreateGroupPw(true);
                        return;
                    }


                    // With no current activity nothing is shown and the flag stays unset, so the
                    // prompt can still appear later.
                    Activity activity = MyApplication.getInstance().mActivityManager.getCurrentActivity();
                    if (activity != null) {

                        // Dialogs must be built on the UI thread, so the work is posted to the
                        // activity; the lock is released before this runnable runs.
                        activity.runOnUiThread(() -> {
                            try {
                                final TeamPromptDialog dialog = new TeamPromptDialog(activity);
                                dialog.setImage(R.drawable.app_team_creategroup_popwindow_image);
                                dialog.setTitle(R.string.app_team_creategroup_popwindow_title);
                                dialog.setMessage(R.string.app_team_creategroup_popwindow_content);
                                // A null listener means the "later" button only closes the dialog.
                                dialog.setNegativeButton(R.string.app_team_later,
                                        null);
                                dialog.setPositiveButton(R.string.app_team_creategroup, view -> {
                                    activity.startActivity( selectGroupTypeIntent(activity));
                                });
                                dialog.show();

                                // The flag is set only after show() returns; if building or
                                // showing the dialog throws, the error is logged and the prompt
                                // can appear again.
                                MyApplication.getInstance().mPreferencesMan.setHasShowCreateGroupPw(true);
                            } catch (Throwable t) {
                                Log.logException(t);
                            }
                        });
                    }
                }
            }
        }
    }

    // 建群,选择类型
    public static Intent selectGroupTypeIntent(Context context){
        // AppConfig.NEW_GROUP_UI decides whether the user picks a group type first or goes
        // straight to CreateGroupActivity.
        return new Intent(context,AppConfig.NEW_GROUP_UI?SelectGroupTypeActivity.class:CreateGroupActivity.class);

    }



    class RefreshInRightThread extends Thread {

        GroupEntity group;
        InRightListener listener;

        RefreshInRightThread(GroupEntity group, InRightListener listener) {
            this.group = group;
            this.listener = listener;
        }

        @Override
        public void run() {

            // Skips the server query when the controller's context is an activity that is already
            // finishing; the listener is not called in that case.
            if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
                return;
            }

            // Runs on this worker thread, not on the UI thread.
            ApiResponse result = groupService.queryInRight(group.id);

            // Only an Integer payload from a successful response changes group.inRight; anything
            // else keeps the current value.
            if (result.isSuccess() && (result.getData() instanceof Integer)) {
                group.inRight = (Integer) result.getData();
            }

            if (listener != null) {
                // Runs on the worker thread, so a listener that touches views must post to the UI
                // thread itself.
                listener.onInRightPreview(group.id, group.inRight);
            }
        }
    }

    public void refreshInRightAsync(GroupEntity group, InRightListener listener) {
        // Unlike refreshInRight, no cached preview is given first; the listener hears only from
        // the server query.
        new RefreshInRightThread(group, listener).start();
    }

    public void exitGroup(GroupEntity group) {

        // Offline users get a toast and no dialog or task is started.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showToast(R.string.im_warning_network_check2);
            return;
        }

        // Admins must confirm before leaving, while other members leave at once; both paths end in
        // ExitGroupTask, which calls group.exit().
        if (group.admins.contains(AccountSession.getInstance().getMobile())) {
            CommonDialog dlg = new CommonDialog(context);
            dlg.setMessage(R.string.group_admin_exit_question);
            dlg.setNegativeButton(R.string.group_admin_exit_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlg.setPositiveButton(R.string.group_admin_exit_confirm, (dialog, which) -> {
                showLoading(R.string.wait, true);

                dialog.dismiss();

                new ExitGroupTask(group).execute();
            });
            dlg.show();
        }
        else {
            showLoading(R.string.wait, true);

            new ExitGroupTask(group).execute();
        }
    }

    class ExitGroupTask extends AsyncTask<String, Integer, ApiResponse> {

        GroupEntity group;

        ExitGroupTask(GroupEntity group) {
            this.group = group;
        }

        @Override
        protected ApiResponse doInBackground(String ... params) {
            ApiResponse resultInfo = null;

            try {
                resultInfo = group.exit();
            }
            catch (Exception e) {
                Log.logException(e);
            }

            return resultInfo;
        }

        @Override
        protected void onPostExecute(ApiResponse resultInfo) {
            hideLoading();

            // Three outcomes: success toast; generic failure toast when there is no response or no
            // message; otherwise the server's own message.
            if (resultInfo != null && resultInfo.isSuccess()) {
                showToast(R.string.im_exit_success);
            }
            else if (resultInfo == null || TextUtils.isEmpty(resultInfo.getMessage())) {
                showToast(R.string.im_exit_fail);
            }
            else {
                showMessage(resultInfo.getMessage());
            }
        }
    }

    // 群主退群
    class ExitAsAdminTask extends AsyncTask<String, Integer, ApiResponse> {

        GroupEntity group;

        public ExitAsAdminTask(GroupEntity group) {
            this.group = group;
        }

        @Override
        protected ApiResponse doInBackground(String ... params) {
            ApiResponse resultInfo = null;

            try {
                // adminExit is called only while the session user is still in admins; otherwise
                // resultInfo stays null.
                if (group.admins.contains(AccountSession.getInstance().getMobile())) {
                    resultInfo = group.adminExit(group.id, AccountSession.getInstance().getMobile());
                }
            }
            catch (Exception e) {
                Log.logException(e);
            }

            return resultInfo;
        }

        @Override
        protected void onPostExecute(ApiResponse resultInfo) {
            hideLoading();

            if (resultInfo.isSuccess()) {
                showToast(R.string.im_exit_success);
            }
            else if (TextUtils.isEmpty(resultInfo.getMessage())) {
                showToast(R.string.im_exit_fail);
            }
            else {
                showMessage(resultInfo.getMessage());
            }
        }
    }

    public void setInRight(GroupEntity group, int inRight, InRightListener listener) {

        // Does nothing when the value is unchanged: no loading, no request and no listener call.
        if (group.inRight == inRight) {
            return;
        }
        showLoading(R.string.wait, true);

        new SetInRightTask(group, inRight, listener).execute();
    }

    class SetInRightTask extends AsyncTask<String, Integer, ApiResponse> {

        GroupEntity group;
        int inRight;
        InRightListener listener;

        SetInRightTask(GroupEntity group, int inRight, InRightListener listener) {
            this.group = group;
            this.inRight = inRight;
            this.listener = listener;
        }

        @Override
        protected ApiResponse doInBackground(String ... values) {

            // values is empty because the task is started with no arguments; group id and value
            // come from the fields.
            return groupService.updateInRight(group.id, inRight);
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            hideLoading();

            if (result.isSuccess()) {
                // The local value changes only after the server confirms. Example: old value 1,
                // request 2 fails, so the listener still gets 1.
                group.inRight = inRight;
                // A value of 2 shows the opened toast; any other value shows the closed toast.
                showToast(inRight == 2 ? R.string.group_inright_opened
                        : R.string.group_inright_closeed);
            }
            else {
                // The failure text is the fixed message, followed by ":" and the server message
                // when one exists.
                showMessage(context.getString(R.string.group_update_inright_fail)
                        + (TextUtils.isEmpty(result.getMessage()) ? "" : (":" + result.getMessage())));
            }

            if (listener != null) {
                listener.onInRightResult(group.id, group.inRight);
            }
        }

    }

    //二维码
    public interface QrCodeListener {
        public void onQrCode(String groupId, String qrCode);
    }

    ;

    class QueryQrCodeThread extends Thread {

        String groupId;
        QrCodeListener listener;

        QueryQrCodeThread(String groupId, QrCodeListener listener) {
            this.groupId = groupId;
            this.listener = listener;
        }

        @Override
        public void run() {

            try {
                // Runs on this worker thread; any exception, including a failed cast of the data,
                // is only logged and the listener is not called.
                ApiResponse resultInfo = groupService.queryQrCode(groupId);
                if (resultInfo.isSuccess()) {
                    if (listener != null) {
                        // The response data is used as the QR code string, and the listener runs
                        // on the worker thread.
                        listener.onQrCode(groupId, (String) resultInfo.getData());
                    }
                }
                else {
                    showMessage(context.getString(R.string.group_qrcode_qry)
                            + context.getString(R.string.fail));
                }
            }
            catch (Exception e) {
                Log.logException(e);
            }
        }
    }

    public void refreshInRight(GroupEntity group, InRightListener listener) {

        // Two-phase refresh: the cached value is reported at once on the caller's thread, then
        // RefreshInRightThread may report again with the server value, so onInRightPreview can
        // fire twice.
        group.inRight = groupListCache.getInRight(group.id);
        if (listener != null) {
            listener.onInRightPreview(group.id, group.inRight);
        }

        new RefreshInRightThread(group, listener).start();
    }

    public void queryQrCode(String groupId, QrCodeListener listener) {
        // No loading indicator is shown, because this thread never calls hideLoading.
        new QueryQrCodeThread(groupId, listener).start();
    }

    public interface SaveImageListener {
        public void onSaved(String file);
    }

    class SaveQrCodeTask extends AsyncTask<String, Integer, ApiResponse> {

        View view;
        SaveImageListener listener;
        String groupId;
        String filePath;
        Bitmap bitmap;

        public SaveQrCodeTask(View view, SaveImageListener listener) {
            this.view = view;
            this.listener = listener;
        }

        @Override
        protected ApiResponse doInBackground(String ... values) {
            try {
                // The group id comes from execute(groupId) in saveQrCodeImage, so values[0] is
                // always set there.
                this.groupId = values[0];
                // File name pattern is <imageDir><groupId>_<currentMillis>.jpg, so each save
                // creates a new file instead of overwriting an old one.
                filePath = StoragePath.getImageDir() + groupId
                        + "_" + System.currentTimeMillis() + ".jpg";

                bitmap = BitmapSaver.fromView(view);
                BitmapSaver.getInstance().save(filePath, bitmap);
                // The bitmap is recycled right after saving to free its pixel memory; nothing
                // reads it afterwards.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            }
            catch (Exception e) {
                Log.logException(e);
                // On any failure filePath is set to null, so the listener receives null and must
                // check for it.
                filePath = null;
            }

            // The returned response carries nothing; the outcome reaches the listener only through
            // filePath.
            return new ApiResponse();
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            hideLoading();

            if (listener != null) {
                listener.onSaved(filePath);
            }
        }
    }

    public void saveQrCodeImage(View view, String groupId, SaveImageListener listener) {
        // The loading indicator is hidden in SaveQrCodeTask.onPostExecute whether or not the save
        // worked.
        showLoading(R.string.wait, true);

        new SaveQrCodeTask(view, listener).execute(groupId);
    }

    /**
     * Builds a short toast from a custom layout with Gravity.FILL so it covers the screen; the
     * caller must call show().
     */
    public static Toast makeQrCodeToast(Context context, int messageId) {

        Toast toast = new Toast(context);
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.app_im_group_qrcode_toast, null);
        ((TextView) layout.findViewById(R.id.text)).setText(messageId);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setView(layout);

        return toast;
    }

    public interface GroupTypesListener {
        public void onTypesLoaded(ArrayList<GroupType> groupTypes, boolean result);
    }

    class QueryGroupTypesTask extends AsyncTask<String, Integer, ApiResponse> {

        GroupTypesListener listener;

        QueryGroupTypesTask(GroupTypesListener listener) {
            this.listener = listener;
        }

        @Override
        protected ApiResponse doInBackground(String ... values) {
            try {
                // Each call makes its own GroupService; values[0] is the parent type passed to
                // queryGroupTypes.
                return new GroupService(context).queryGroupTypes(values[0]);
            }
            catch (Exception e) {
                Log.logException(e);
            }

            // An exception gives a new empty ApiResponse instead of null, so onPostExecute can
            // still read it.
            return new ApiResponse();
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            hideLoading();

            final String title = context
                    .getString(R.string.group_create_query_group_type);
            boolean success = result.isSuccess();
            if (!success) {
                // Failures show an alert with the server message, and the listener is still called
                // afterwards.
                showAlert(title, result.getMessage());
            }

            if (listener != null) {
                // The listener gets the cast list, or null when there is no data, together with
                // the success flag.
                listener.onTypesLoaded(result.getData() == null ? null
                                : (ArrayList<GroupType>) result.getData(),
                        success);
            }
        }
    }

    public void queryGroupTypes(String parentType, GroupTypesListener listener) {
        // Unlike most entry points, this one does not call showLoading before starting the task,
        // though the task still calls hideLoading.
        new QueryGroupTypesTask(listener).execute(parentType);
    }

    public interface AddContactsListener {
        public void onAdded(boolean result);
    }

    public void addContacts(GroupEntity chatGroup,
                            HashMap<String, Object> contacts, AddContactsListener listener) {

        // The analytics event is logged before the network check, so it counts attempts made while
        // offline too.
        com.ralreno.analytics.Analytics.onEvent(context.getApplicationContext(),
                AnalyticsEvents.ADD_GROUP_MEMBER, null, null);

        if (!NetworkUtil.isNetworkAvailable(context)) {
            showToast(R.string.im_warning_network_check2);
            return;
        }

        // Phones come from the map keys and enter codes from the values; a HashMap walks keySet()
        // and values() in the same order, so index i of both lists belongs to one contact. Values
        // that are not MemberData give "".
        ArrayList<String> phones = new ArrayList<String>();
        phones.addAll(contacts.keySet());
        ArrayList<String> enterCodes = new ArrayList<String>();
        for (Object contact : contacts.values()) {
            enterCodes.add(contact instanceof MemberData ?
                    ((MemberData) contact).enter_code : "");
        }

        // The loading indicator is shown only once the network check has passed and both lists are
        // built.
        showLoading(R.string.wait, true);

        new AddContactsTask(chatGroup, phones, enterCodes, listener).execute();

    }

    class AddContactsTask extends AsyncTask<String, Integer, ApiResponse> {

        GroupEntity group;
        ArrayList<String> phones;
        ArrayList<String> codes;

        AddContactsListener listener;

        AddContactsTask(GroupEntity group, ArrayList<String> phones, ArrayList<String> codes, AddContactsListener listener) {
            this.group = group;
            this.phones = phones;
            this.codes = codes;
            this.listener = listener;
        }

        @Override
        protected ApiResponse doInBackground(String ... values) {

            try {
                // An exception here is logged and a new empty ApiResponse is returned instead.
                return group.addMembers(phones, codes);
            }
            catch (Exception e) {
                Log.logException(e);
            }

            return new ApiResponse();
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            hideLoading();

            boolean success = result.isSuccess();
            if (!success) {
                // Failures show an alert titled with the add-contact text, and the listener is
                // still told the result.
                showAlert(context
                        .getString(R.string.add_contact), result.getMessage());
            }

            if (listener != null) {
                listener.onAdded(success);
            }
        }
    }

    public interface CreateGroupListener {
        public void onCreated(GroupEntity chatGroup, boolean result);
    }

    public void createGroup(final GroupEntity chatGroup, GroupInfo groupType
            , CreateGroupListener listener) {

        // Checks stop at the first problem: missing group name, then missing type, then a missing
        // enterprise code for type codes "2" or "3".
        if (TextUtils.isEmpty(chatGroup.name)) {
            showToast(R.string.please_enter_groupname);
            return;
        }

        if (groupType == null || TextUtils.isEmpty(groupType.name)) {
            showToast(R.string.please_choise_group_type);
            return;
        }

        if (("2".equalsIgnoreCase(groupType.typeCode)
                || "3".equalsIgnoreCase(groupType.typeCode))
                && TextUtils.isEmpty(chatGroup.enterCode)) {
            showToast(R.string.group_create_please_select_company);
            return;
        }

        showLoading(R.string.wait, true);

        new CreateGroupTask(chatGroup, groupType, listener).execute();

    }

    class CreateGroupTask extends AsyncTask<String, Integer, ApiResponse> {

        GroupEntity group;
        GroupInfo groupType;
        CreateGroupListener listener;

        CreateGroupTask(GroupEntity group, GroupInfo groupType, CreateGroupListener listener) {
            this.group = group;
            this.groupType = groupType;
            this.listener = listener;
        }

        @Override
        protected ApiResponse doInBackground(String ... values) {
            // Set first so that an exception in create() still returns a non-null response for
            // onPostExecute to read.
            ApiResponse resultInfo = new ApiResponse();
            try {
                resultInfo = group.create();
            }
            catch (Exception e) {
                Log.logException(e);
            }

            return resultInfo;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {

            // Logged on every completion, whether the group was created or not.
            com.ralreno.analytics.Analytics.onEvent(context.getApplicationContext(),
                    AnalyticsEvents.CREATE_GROUP, null, null);

            hideLoading();

            boolean success = result.isSuccess();
            if (!success) {
                // Uses the server message when there is one, otherwise the generic create-failed
                // text.
                showMessage(TextUtils.isEmpty(result.getMessage()) ?
                        context.getString(R.string.create_group_fail)
                        : result.getMessage());

            }

            if (listener != null) {
                // The listener gets the same GroupEntity that was passed to createGroup.
                listener.onCreated(group, success);
            }
        }
    }

    public interface TypeDetailListener {
        public void onResult(boolean result);
    }

    public void queryGroupTypeDetail(GroupInfo groupInfo, TypeDetailListener listener) {
        showLoading(R.string.wait, true);

        new QueryGroupTypeDetailTask(groupInfo, listener).execute();
    }

    class QueryGroupTypeDetailTask extends AsyncTask<String, Integer, ApiResponse> {

        GroupInfo groupInfo;
        TypeDetailListener listener;

        QueryGroupTypeDetailTask(GroupInfo groupInfo, TypeDetailListener listener) {
            this.groupInfo = groupInfo;
            this.listener = listener;
        }

        @Override
        protected ApiResponse doInBackground(String ... values) {
            try {
                // Each call makes its own GroupService; an exception gives a new empty
                // ApiResponse.
                return new GroupService(context).queryGroupTypeDetail(groupInfo);
            }
            catch (Exception e) {
                Log.logException(e);
            }

            return new ApiResponse();
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            hideLoading();

            final String title = context
                    .getString(R.string.group_create_query_group_type_detail);
            boolean success = result.isSuccess();
            if (!success) {
                // Failures show an alert titled with the type-detail text before the listener is
                // called.
                showAlert(title, result.getMessage());
            }

            if (listener != null) {
                listener.onResult(success);
            }
        }
    }

    public interface CheckResultListener {
        public void onResult(boolean success, String result);
    }

    /**
     * Finds selected members who do not belong to the group's enterprise, and builds a short list
     * of their names for the caller to show.
     */
    class CheckMembersTask extends AsyncTask<String, Integer, ApiResponse> {

        HashMap<String, Object> members;
        GroupEntity group;
        GroupInfo groupInfo;
        CheckResultListener listener;

        CheckMembersTask(GroupEntity group, HashMap<String, Object> members, GroupInfo groupInfo, CheckResultListener listener) {
            this.members = members;
            this.group = group;
            this.groupInfo = groupInfo;
            this.listener = listener;
        }

        @Override
        protected ApiResponse doInBackground(String ... values) {
            ApiResponse result = new ApiResponse();
            // The result starts at status "0"; it changes to "1" only when outsiders are found.
            result.setStatus("0");

            // No selection, or a group type code other than "2", returns the default result
            // without any lookup.
            if (members == null || members.size() == 0
                    || !"2".equalsIgnoreCase(groupInfo.typeCode)) {
                return result;
            }


            GroupDetailCache groupDetailCache = ImDataManager.getInstance().getContactController();

            StringBuffer outsiderNames = new StringBuffer();

            List<String> numbers = new ArrayList<String>();
            numbers.addAll(members.keySet());

            boolean inConponyFlag;

            int j = 0;
            for (String enter_phone : numbers) {

                // memberMap maps a phone number to every MemberData known for it, one per
                // enterprise, and is null for unknown numbers.
                List<MemberData> memberDatas = groupDetailCache.memberMap.get(enter_phone);

                inConponyFlag = false;
                if (memberDatas != null) {
                    for (MemberData memberData : memberDatas) {
                        // A member counts as an insider if any of their entries has the group's
                        // enter code, compared case-insensitively.
                        if (group.enterCode.equalsIgnoreCase(memberData.enter_code)) {
                            inConponyFlag = true;
                            break;
                        }
                    }
                }

                if (!inConponyFlag) {
                    // At most four names are listed. Example: outsiders A, B, C, D and E give
                    // "A,B,C,D" followed by the "etc" text, and the loop stops at E.
                    if (j >= 4) {
                        outsiderNames.append(context.getString(R.string.etc));
                        break;
                    }

                    if (j > 0) {
                        outsiderNames.append(",");
                    }

                    outsiderNames.append(groupDetailCache.getShortName(enter_phone));
                    j++;
                }

            }


            // The suffix text is added and the status is set to "1" only when at least one
            // outsider was found; the message then holds the full sentence.
            if (outsiderNames.length() > 0) {
                outsiderNames.append(context.getString(R.string.group_create_not_enter_menber));
                result.setStatus("1");
                result.setMessage(outsiderNames.toString());
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer ... values) {

        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            hideLoading();

            if (listener != null) {
                // The message is set only when outsiders were found; on the default path it is
                // whatever a new ApiResponse holds.
                listener.onResult(result.isSuccess(), result.getMessage());
            }
        }
    }

    public void checkMembers(GroupEntity group, HashMap<String, Object> members, GroupInfo groupInfo
            , CheckResultListener listener) {

        showLoading(R.string.wait, true);

        new CheckMembersTask(group, members, groupInfo, listener).execute();
    }


    public void setFirstEnterHostWithHandler(IMGroupHostSetActivity.UiHandler mHandler, int what, String groupId, String optType) {
        // The request runs on a new thread, and its response reaches the activity as msg.obj with
        // the caller's what code; a null response sends no message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoLiveService videoLiveService = new VideoLiveService(MyApplication.getInstance());
                ApiResponse resultInfo = videoLiveService.setFirstEnterHost(optType, groupId);
                if (resultInfo != null) {
                    // Message.obtain takes a message from the shared pool instead of allocating a
                    // new one.
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = resultInfo;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    public void getFirstEnterHostWithHandler(IMGroupHostSetActivity.UiHandler mHandler, int what, String groupId) {
        // Same pattern as setFirstEnterHostWithHandler: the handler gets the response under the
        // caller's what code, or nothing when it is null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoLiveService videoLiveService = new VideoLiveService(MyApplication.getInstance());
                ApiResponse resultInfo = videoLiveService.getFirstEnterHost(groupId);
                if (resultInfo != null) {
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = resultInfo;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    public void enterGroupChat(Context context, String userId, String groupId) {

        // A group that is not found, or whose type is not "15", opens a plain chat with the user;
        // only type "15" groups look up the member's nickname.
        GroupEntity chatGroup = ImDataManager.getInstance().getGroup(groupId);
        if (chatGroup == null
                || !TextUtils.equals("15", chatGroup.type)) {
            ChatNavigator.openChat(context, userId);
        }
        else {
            GroupMember groupMember = chatGroup.getMember(userId);
            if (groupMember == null) {
                // The progress dialog uses the context passed in, not the controller's context;
                // GroupEnterTask dismisses it on the same context.
                showProgressDialog(context, R.string.wait, true);

                new GroupEnterTask(context, chatGroup, userId).execute();
            }
            else {
                // A member already in memory opens the chat titled with their group nickname, with
                // no database load.
                ChatNavigator.openChatWithName(context, userId, groupMember.nickName);
            }

        }
    }

    class GroupEnterTask extends AsyncTask<String, Integer, String> {

        Context context;
        GroupEntity group;
        String userId;

        GroupEnterTask(Context context, GroupEntity group, String userId) {
            this.context = context;
            this.group = group;
            this.userId = userId;
        }

        @Override
        protected String doInBackground(String ... values) {

            try {
                // Loads the group's members from the local database; any exception is only logged
                // and the chat still opens.
                ImDbManager.getInstance().getGroupHelper().loadMembers(group.id);
            }
            catch (Exception e) {
                Log.logException(e);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String ret) {
            dismissProgressDialog(context);

            // Looks the member up again after the load; if they are still unknown, the chat opens
            // without a nickname.
            GroupMember groupMember = group.getMember(userId);
            if (groupMember == null) {
                ChatNavigator.openChat(context, userId);
            }
            else {
                ChatNavigator.openChatWithName(context, userId, groupMember.nickName);
            }
        }

    }

    /**
     * Nothing is released here; groupListCache and the other fields are left as they are.
     */
    @Override
    public void release() {

    }

}
