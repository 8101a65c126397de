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
import com.ralreno.core.util.BitmapUtil;
import com.ralreno.core.util.CryptoUtil;
import com.ralreno.core.util.FilePaths;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtil;
import com.ralreno.core.util.TokenEncoder;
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

public class GroupManager2 extends BaseController {

    GroupService groupService;

    public static String MEMBER_ROLE = "member";
    public static String OWNER_ROLE = "owner";

    public static int REQUEST_CODE_GROUP_TYPE = 1001;
    public static int REQUEST_CODE_CREATE = 1001;

    public static String GROUP_TYPE_DETAIL_SELECT = "groupTypeDetail_select";

    public static String CREATE_GROUP_TYPE = "createGroup_type";
    GroupListCache groupListCache;

    public static boolean enabled = true;

    public GroupManager2(Context context) {
        super(context);
        groupService = new GroupService(context);
    }

    // 发起聊天,选择成员
    public static Intent createGroupIntent(Context context){
        return new Intent(context,AppConfig.NEW_GROUP_UI?CreateGroupActivity.class: com.ralreno.oncon.activity.CreateGroupActivity.class);

    }


    private static final Object LOCK = new Object();

    private boolean shouldShowCreatePrompt() {
        return !MyApplication.getInstance().mPreferencesMan.hasShowCreateGroupPw()
                && MyApplication.getInstance().mPreferencesMan.getFirstLoginTime() != 0
                && System.currentTimeMillis() - MyApplication.getInstance().mPreferencesMan.getFirstLoginTime() >= 5 * 60 * 1000;
    }

    // 修改管理员
    public void changeAdminRole(final GroupEntity group, final String userId, final AdminRoleListener listener) {

        if (group.admins.contains(UserSession.getInstance().getUserId())) {

            if (userId.equals(UserSession.getInstance().getUserId())) {
                // 点自己，提示
                CommonDialog dlg = new CommonDialog(mContext);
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
                            showProgress(R.string.wait, true);
                            dialog.dismiss();

                            new ChangeAdminRoleTask(group, userId, MEMBER_ROLE, listener).execute();
                        }
                    });
                }
                dlg.show();
            }
            else {
                showProgress(R.string.wait, true);

                AsyncTask<String, Integer, String> task = new ChangeAdminRoleTask(group, userId, group.admins.contains(userId)?MEMBER_ROLE:OWNER_ROLE, listener);
                task.execute();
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

        ChangeAdminRoleTask(GroupEntity group,String userId, String role, AdminRoleListener listener) {
            this.group = group;
            this.userId = userId;
            this.listener = listener;
            this.role = role;
        }

        @Override
        protected String doInBackground(String ... params) {
            String ret = "";

            try {
                int ret1 = group.setMemberRole(userId, role);
                ret = ret1 + "";
            }
            catch (Exception e) {
                Log.e(e);
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String ret) {
            hideProgress();

            showToast("0".equals(ret)?(MEMBER_ROLE.equals(role)?R.string.im_cancel_owner_success:R.string.im_set_owner_success)
                    :(MEMBER_ROLE.equals(role)?R.string.im_cancel_owner_fail:R.string.im_set_owner_fail));

            if (listener != null) {
                listener.onAdminChanged(userId, role, "0".equals(ret));
            }
        }

    }

    //修改管理员回调
    public interface AdminRoleListener {

        public void onAdminChanged(String userId, String role, boolean result);

    }

    public void loadInRight(GroupEntity group) {
        group.inRight = groupListCache.getInRight(group.id);
    }

    @Override
    public void initCache() {
        groupListCache = new GroupListCache(UserSession.getInstance().getCacheKey());
    }

    //刷新入群权限
    public interface InRightListener {
        public void onInRightResult(String groupId, int result);
        public void onInRightPreview(String groupId, int result);
    }

    public void openCircleSpace(String groupId) {
        String wallUrl = ImDataManager.getInstance().getGroup(groupId).spaceUrl;

        if (AppConfig.PUBLIC_SPACE_URL.equals(wallUrl)) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("title", mContext.getString(R.string.cicle_space));
            intent.putExtra("url", wallUrl);
            mContext.startActivity(intent);
        }
        else if (!TextUtils.isEmpty(wallUrl)) {
            String number = StringUtil.formatNumber(MyApplication.getInstance().mPreferencesMan.getPhoneNumber());
            String uid = UserSession.getInstance().getUserId();
            String pwd = UserSession.getInstance().getPassword();

            String MD5pwd;
            if (pwd.toLowerCase().startsWith("{md5}")) {
                MD5pwd = TokenEncoder.encode(CryptoUtil.encrypt(number, uid, pwd,
                        AppConfig.TOKEN_KEY));
            }
            else {
                MD5pwd = TokenEncoder.encode(CryptoUtil.encrypt(number, uid, "{MD5}" +
                        CryptoUtil.md5(pwd), AppConfig.TOKEN_KEY));
            }


            Uri wallUri = Uri.parse(wallUrl);
            if (wallUri.getScheme() == null) {
                wallUrl = "http://" + wallUrl;
            }

            wallUrl = wallUrl+MD5pwd;

            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("title", mContext.getString(R.string.cicle_space));
            intent.putExtra("url", wallUrl);
            mContext.startActivity(intent);
        }
        else {
            showToast(R.string.cicle_space_open_fail);
        }
    }

    public List<GroupInfo> getGroupList() {
        return groupListCache.getList();
    }

    public void refreshGroupList() {
        ResultInfo resultInfo = groupService.queryGroupList();
        if (resultInfo != null && !TextUtils.isEmpty(resultInfo.getRawResponse()) && resultInfo.isSuccess()) {
            if (resultInfo.getData() != null) {
                List<GroupInfo> list = (List<GroupInfo>) resultInfo.getData();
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

        if (shouldShowCreatePrompt()) {
            synchronized (LOCK) {

                if (shouldShowCreatePrompt()) {
                    if (ImDataManager.getInstance().groups == null) {
                        return;
                    }
                    else if (ImDataManager.getInstance().groups.size() > 0) {
                        MyApplication.getInstance().mPreferencesMan.setHasShowCreateGroupPw(true);
                        return;
                    }


                    Activity activity = MyApplication.getInstance().mActivityManager.getCurrentActivity();
                    if (activity != null) {

                        activity.runOnUiThread(() -> {
                            try {
                                final TeamPromptDialog dialog = new TeamPromptDialog(activity);
                                dialog.setImage(R.drawable.app_team_creategroup_popwindow_image);
                                dialog.setTitle(R.string.app_team_creategroup_popwindow_title);
                                dialog.setMessage(R.string.app_team_creategroup_popwindow_content);
                                dialog.setNegativeButton(R.string.app_team_later,
                                        null);
                                dialog.setPositiveButton(R.string.app_team_creategroup, view -> {
                                    activity.startActivity( selectGroupTypeIntent(activity));
                                });
                                dialog.show();

                                MyApplication.getInstance().mPreferencesMan.setHasShowCreateGroupPw(true);
                            } catch (Throwable t) {
                                Log.e(t);
                            }
                        });
                    }
                }
            }
        }
    }

    // 建群,选择类型
    public static Intent selectGroupTypeIntent(Context context){
        return new Intent(context,AppConfig.NEW_GROUP_UI?SelectGroupTypeActivity.class:com.ralreno.oncon.activity.CreateGroupActivity.class);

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

            if ((mContext instanceof Activity) && ((Activity) mContext).isFinishing()) {
                return;
            }

            ResultInfo result = groupService.queryInRight(group.id);

            if (result.isSuccess() && (result.getData() instanceof Integer) && listener != null) {
                group.inRight = (Integer) result.getData();
            }

            if (listener != null) {
                listener.onInRightPreview(group.id, group.inRight);
            }
        }
    }

    public void refreshInRightAsync(GroupEntity group, InRightListener listener) {
        new RefreshInRightThread(group, listener).start();
    }

    public void exitGroup(GroupEntity group) {

        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            showToast(R.string.im_warning_network_check2);
            return;
        }

        if (group.admins.contains(UserSession.getInstance().getUserId())) {
            CommonDialog dlg = new CommonDialog(mContext);
            dlg.setMessage(R.string.group_admin_exit_question);
            dlg.setNegativeButton(R.string.group_admin_exit_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlg.setPositiveButton(R.string.group_admin_exit_confirm, (dialog, which) -> {
                showProgress(R.string.wait, true);

                dialog.dismiss();

                new ExitGroupTask(group).execute();
            });
            dlg.show();
        }
        else {
            showProgress(R.string.wait, true);

            new ExitGroupTask(group).execute();
        }
    }

    class ExitGroupTask extends AsyncTask<String, Integer, ResultInfo> {

        GroupEntity group;

        ExitGroupTask(GroupEntity group) {
            this.group = group;
        }

        @Override
        protected ResultInfo doInBackground(String ... params) {
            ResultInfo resultInfo = null;

            try {
                resultInfo = group.exit();
            }
            catch (Exception e) {
                Log.e(e);
            }

            return resultInfo;
        }

        @Override
        protected void onPostExecute(ResultInfo resultInfo) {
            hideProgress();

            if (resultInfo != null && resultInfo.isSuccess()) {
                showToast(R.string.im_exit_success);
            }
            else if (resultInfo == null || TextUtils.isEmpty(resultInfo.getMessage())) {
                showToast(R.string.im_exit_fail);
            }
            else {
                showText(resultInfo.getMessage());
            }
        }
    }

    // 群主退群
    class ExitAsAdminTask extends AsyncTask<String, Integer, ResultInfo> {

        GroupEntity group;

        public ExitAsAdminTask(GroupEntity group) {
            this.group = group;
        }

        @Override
        protected ResultInfo doInBackground(String ... params) {
            ResultInfo resultInfo = null;

            try {
                if (group.admins.contains(UserSession.getInstance().getUserId())) {
                    resultInfo = group.adminExit(group.id, UserSession.getInstance().getUserId());
                }
            }
            catch (Exception e) {
                Log.e(e);
            }

            return resultInfo;
        }

        @Override
        protected void onPostExecute(ResultInfo resultInfo) {
            hideProgress();

            if (resultInfo.isSuccess()) {
                showToast(R.string.im_exit_success);
            }
            else if (TextUtils.isEmpty(resultInfo.getMessage())) {
                showToast(R.string.im_exit_fail);
            }
            else {
                showText(resultInfo.getMessage());
            }
        }
    }

    public void setInRight(GroupEntity group, int inRight, InRightListener listener) {

        if (group.inRight == inRight) {
            return;
        }
        showProgress(R.string.wait, true);

        new SetInRightTask(group, inRight, listener).execute();
    }

    class SetInRightTask extends AsyncTask<String, Integer, ResultInfo> {

        GroupEntity group;
        int inRight;
        InRightListener listener;

        SetInRightTask(GroupEntity group, int inRight, InRightListener listener) {
            this.group = group;
            this.inRight = inRight;
            this.listener = listener;
        }

        @Override
        protected ResultInfo doInBackground(String ... values) {

            return groupService.updateInRight(group.id, inRight);
        }

        @Override
        protected void onPostExecute(ResultInfo result) {
            hideProgress();

            if (result.isSuccess()) {
                int val = group.inRight = inRight;
                showToast(val == 2 ? R.string.group_inright_opened
                        : R.string.group_inright_closeed);
            }
            else {
                showText(mContext.getString(R.string.group_update_inright_fail)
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
                ResultInfo resultInfo = groupService.queryQrCode(groupId);
                if (resultInfo.isSuccess()) {
                    if (listener != null) {
                        listener.onQrCode(groupId, (String) resultInfo.getData());
                    }
                }
                else {
                    postText(mContext.getString(R.string.group_qrcode_qry)
                            + mContext.getString(R.string.fail));
                }
            }
            catch (Exception e) {
                Log.e(e);
            }
        }
    }

    public void refreshInRight(GroupEntity group, InRightListener listener) {

        group.inRight = groupListCache.getInRight(group.id);
        if (listener != null) {
            listener.onInRightPreview(group.id, group.inRight);
        }

        new RefreshInRightThread(group, listener).start();
    }

    public void queryQrCode(String groupId, QrCodeListener listener) {
        new QueryQrCodeThread(groupId, listener).start();
    }

    public interface SaveImageListener {
        public void onSaved(String file);
    }

    class SaveQrCodeTask extends AsyncTask<String, Integer, ResultInfo> {

        View view;
        SaveImageListener listener;
        String groupId;
        String f;
        Bitmap bitmap;

        public SaveQrCodeTask(View view, SaveImageListener listener) {
            this.view = view;
            this.listener = listener;
        }

        @Override
        protected ResultInfo doInBackground(String ... values) {
            try {
                this.groupId = values[0];
                f = FilePaths.getImageDir() + groupId
                        + "_" + System.currentTimeMillis() + ".jpg";

                bitmap = BitmapUtil.fromView(view);
                BitmapUtil.save(f, bitmap);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            }
            catch (Exception e) {
                Log.e(e);
            }

            return new ResultInfo();
        }

        @Override
        protected void onPostExecute(ResultInfo result) {
            hideProgress();

            if (listener != null) {
                listener.onSaved(f);
            }
        }
    }

    public void saveQrCodeImage(View view, String groupId, SaveImageListener listener) {
        showProgress(R.string.wait, true);

        new SaveQrCodeTask(view, listener).execute(groupId);
    }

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

    class QueryGroupTypesTask extends AsyncTask<String, Integer, ResultInfo> {

        GroupTypesListener listener;

        QueryGroupTypesTask(GroupTypesListener listener) {
            this.listener = listener;
        }

        @Override
        protected ResultInfo doInBackground(String ... values) {
            try {
                return new GroupService(mContext).queryGroupTypes(values[0]);
            }
            catch (Exception e) {
                Log.e(e);
            }

            return new ResultInfo();
        }

        @Override
        protected void onPostExecute(ResultInfo result) {
            hideProgress();

            final String title = mContext
                    .getString(R.string.group_create_query_group_type);
            boolean success = result.isSuccess();
            if (!success) {
                showAlert(title, result.getMessage());
            }

            if (listener != null) {
                listener.onTypesLoaded(result.getData() == null ? null
                                : (ArrayList<GroupType>) result.getData(),
                        success);
            }
        }
    }

    public void queryGroupTypes(String parentType, GroupTypesListener listener) {
        new QueryGroupTypesTask(listener).execute(parentType);
    }

    public interface AddContactsListener {
        public void onAdded(boolean result);
    }

    public void addContacts(ChatGroup chatGroup,
                            HashMap<String, Object> contacts, AddContactsListener listener) {

        com.ralreno.analytics.Analytics.onEvent(mContext.getApplicationContext(),
                AnalyticsEvents.ADD_GROUP_MEMBER, null, null);

        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            showToast(R.string.im_warning_network_check2);
            return;
        }

        ArrayList<String> phones = new ArrayList<String>();
        phones.addAll(contacts.keySet());
        ArrayList<String> users_uuids = new ArrayList<String>();
        for (Object contact : contacts.values()) {
            users_uuids.add(contact instanceof MemberData ?
                    ((MemberData) contact).enter_code : "");
        }

        showProgress(R.string.wait, true);

        new AddContactsTask(chatGroup, phones, users_uuids, listener).execute();

    }

    class AddContactsTask extends AsyncTask<String, Integer, ResultInfo> {

        ChatGroup group;
        ArrayList<String> names;
        ArrayList<String> codes;

        AddContactsListener listener;

        AddContactsTask(ChatGroup group, ArrayList<String> names, ArrayList<String> codes, AddContactsListener listener) {
            this.group = group;
            this.names = names;
            this.codes = codes;
            this.listener = listener;
        }

        @Override
        protected ResultInfo doInBackground(String ... values) {

            try {
                return group.addMembers(names, codes);
            }
            catch (Exception e) {
                Log.e(e);
            }

            return new ResultInfo();
        }

        @Override
        protected void onPostExecute(ResultInfo result) {
            hideProgress();

            boolean success = result.isSuccess();
            if (!success) {
                showAlert(mContext
                        .getString(R.string.add_contact), result.getMessage());
            }

            if (listener != null) {
                listener.onAdded(success);
            }
        }
    }

    public interface CreateGroupListener {
        public void onCreated(ChatGroup chatGroup, boolean result);
    }

    public void createGroup(final ChatGroup chatGroup, GroupInfo groupType
            , CreateGroupListener listener) {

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

        showProgress(R.string.wait, true);

        new CreateGroupTask(chatGroup, groupType, listener).execute();

    }

    class CreateGroupTask extends AsyncTask<String, Integer, ResultInfo> {

        ChatGroup group;
        GroupInfo groupType;
        CreateGroupListener listener;

        CreateGroupTask(ChatGroup group, GroupInfo groupType, CreateGroupListener listener) {
            this.group = group;
            this.groupType = groupType;
            this.listener = listener;
        }

        @Override
        protected ResultInfo doInBackground(String ... values) {
            ResultInfo resultInfo = new ResultInfo();
            try {
                resultInfo = group.create();
            }
            catch (Exception e) {
                Log.e(e);
            }

            return resultInfo;
        }

        @Override
        protected void onPostExecute(ResultInfo result) {

            com.ralreno.analytics.Analytics.onEvent(mContext.getApplicationContext(),
                    AnalyticsEvents.CREATE_GROUP, null, null);

            hideProgress();

            boolean success = result.isSuccess();
            if (!success) {
                showText(TextUtils.isEmpty(result.getMessage()) ?
                        mContext.getString(R.string.create_group_fail)
                        : result.getMessage());

            }

            if (listener != null) {
                listener.onCreated(group, success);
            }
        }
    }

    public interface TypeDetailListener {
        public void onResult(boolean result);
    }

    public void queryGroupTypeDetail(GroupInfo groupInfo, TypeDetailListener listener) {
        showProgress(R.string.wait, true);

        new QueryGroupTypeDetailTask(groupInfo, listener).execute();
    }

    class QueryGroupTypeDetailTask extends AsyncTask<String, Integer, ResultInfo> {

        GroupInfo groupInfo;
        TypeDetailListener listener;

        QueryGroupTypeDetailTask(GroupInfo groupInfo, TypeDetailListener listener) {
            this.groupInfo = groupInfo;
            this.listener = listener;
        }

        @Override
        protected ResultInfo doInBackground(String ... values) {
            try {
                return new GroupService(mContext).queryGroupTypeDetail(groupInfo);
            }
            catch (Exception e) {
                Log.e(e);
            }

            return new ResultInfo();
        }

        @Override
        protected void onPostExecute(ResultInfo result) {
            hideProgress();

            final String title = mContext
                    .getString(R.string.group_create_query_group_type_detail);
            boolean success = result.isSuccess();
            if (!success) {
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

    class CheckMembersTask extends AsyncTask<String, Integer, ResultInfo> {

        HashMap<String, Object> members;
        ChatGroup group;
        GroupInfo groupInfo;
        CheckResultListener listener;

        CheckMembersTask(ChatGroup group, HashMap<String, Object> members, GroupInfo groupInfo, CheckResultListener listener) {
            this.members = members;
            this.group = group;
            this.groupInfo = groupInfo;
            this.listener = listener;
        }

        @Override
        protected ResultInfo doInBackground(String ... values) {
            ResultInfo result = new ResultInfo();
            result.setStatus("0");

            if (members == null || members.size() == 0
                    || !"2".equalsIgnoreCase(groupInfo.typeCode)) {
                return result;
            }


            GroupDetailCache groupDetailCache = ImDataManager.getInstance().getContactController();

            StringBuffer buntings = new StringBuffer();

            List<String> sList = new ArrayList<String>();
            sList.addAll(members.keySet());

            boolean inConponyFlag;

            int j = 0;
            for (String enter_phone : sList) {

                if (j >= 4) {
                    buntings.append(mContext.getString(R.string.etc));
                    break;
                }

                List<MemberData> memberDatas = groupDetailCache.memberMap.get(enter_phone);

                inConponyFlag = false;
                if (memberDatas != null) {
                    for (MemberData memberData : memberDatas) {
                        if (group.enterCode.equalsIgnoreCase(memberData.enter_code)) {
                            inConponyFlag = true;
                            break;
                        }
                    }
                }

                if (!inConponyFlag) {
                    if (j > 0) {
                        buntings.append(",");
                    }

                    buntings.append(groupDetailCache.getShortName(enter_phone));
                    j++;
                }

            }


            if (buntings.length() > 0) {
                buntings.append(mContext.getString(R.string.group_create_not_enter_menber));
                result.setStatus("1");
                result.setMessage(buntings.toString());
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer ... values) {

        }

        @Override
        protected void onPostExecute(ResultInfo result) {
            hideProgress();

            if (listener != null) {
                listener.onResult(result.isSuccess(), result.getMessage());
            }
        }
    }

    public void checkMembers(ChatGroup group, HashMap<String, Object> members, GroupInfo groupInfo
            , CheckResultListener listener) {

        showProgress(R.string.wait, true);

        new CheckMembersTask(group, members, groupInfo, listener).execute();
    }


    public void fetchGroupWithHandler(IMGroupHostSetActivity.UiHandler mHandler, int what, String groupId, String hostId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoLiveService videoLiveService = new VideoLiveService(MyApplication.getInstance());
                ResultInfo resultInfo = videoLiveService.setFirstEnterHost(groupId, hostId);
                if (resultInfo != null) {
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = resultInfo;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    public void fetchGroupByIdWithHandler(IMGroupHostSetActivity.UiHandler mHandler, int what, String groupId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoLiveService videoLiveService = new VideoLiveService(MyApplication.getInstance());
                ResultInfo resultInfo = videoLiveService.getFirstEnterHost(groupId);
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

        ChatGroup chatGroup = ImDataManager.getInstance().getGroup(groupId);
        if (chatGroup == null
                || !TextUtils.equals("15", chatGroup.type)) {
            ChatNavigator.openChat(context, userId);
        }
        else {
            GroupMember groupMember = chatGroup.getMember(userId);
            if (groupMember == null) {
                showProgressDialog(context, R.string.wait, true);

                new GroupEnterTask(context, chatGroup, userId).execute();
            }
            else {
                ChatNavigator.openChatWithName(context, userId, groupMember.nickName);
            }

        }
    }

    class GroupEnterTask extends AsyncTask<String, Integer, String> {

        Context context;
        ChatGroup group;
        String userId;

        GroupEnterTask(Context context, ChatGroup group, String userId) {
            this.context = context;
            this.group = group;
            this.userId = userId;
        }

        @Override
        protected String doInBackground(String ... values) {

            try {
                ImDbManager.getInstance().getGroupHelper().loadMembers(group.id);
            }
            catch (Exception e) {
                Log.e(e);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String ret) {
            hideProgress();

            GroupMember groupMember = group.getMember(userId);
            if (groupMember == null) {
                ChatNavigator.openChat(context, userId);
            }
            else {
                ChatNavigator.openChatWithName(context, userId, groupMember.nickName);
            }
        }

    }

    @Override
    public void release() {

    }

}
