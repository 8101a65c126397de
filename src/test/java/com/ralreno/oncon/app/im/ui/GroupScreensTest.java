/*
 * Runs the group screens end to end under Robolectric against an in-process backend server that
 * each test starts fresh. Tests build activities, click their views and follow each started intent
 * with next() to reach the following screen, and use Await.until wherever the app finishes work
 * against the server in the background. setUp registers three accounts and two group types, then
 * logs in as Ann; login also seeds the enterprise member table and reloads the groups. addGroup
 * creates an Ann-owned group on the server and reloads the groups so the app sees it. settings
 * opens a group's settings page once its member list has rows.
 */
package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralreno.backend.BackendServer;
import com.ralreno.backend.GroupsBackend;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.app.im.group.CreateGroupActivity;
import com.ralreno.oncon.app.im.group.GroupInfo;
import com.ralreno.oncon.app.im.group.SelectGroupTypeActivity;
import com.ralreno.oncon.application.LoginHelper;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import com.ralreno.oncon.app.im.data.GroupEntity;

import unnamed.Await;
import unnamed.ChatNavigator;
import unnamed.DatabaseManager;
import unnamed.GroupDetailCache;
import unnamed.GroupManager2;
import unnamed.MessageStore;

@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    /** Fresh numbers each test: the chat server keeps accounts and undelivered invitations between tests. */
    private String ANN, BOB, CAT;
    /**
     * Started on port 0 in setUp so the system picks a free port; its url is handed to AppConfig
     * before anything logs in.
     */
    private BackendServer backend;
    /**
     * The plain activity the current login ran from, replaced on every login; the type-list test
     * builds GroupManager2 on it.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        AppConfig.setServerUrl(backend.url());
        // The remainder keeps up to seven digits of the clock, and the factor of ten leaves the
        // last digit 0, so adding 1, 2 and 3 gives three distinct numbers that share one base. For
        // example, a clock ending in 1234567 gives n = 12345670, so ANN = 13112345671, BOB =
        // 13112345672 and CAT = 13112345673.
        long n = System.currentTimeMillis() % 10000000L * 10;
        ANN = String.valueOf(13100000001L + n);
        BOB = String.valueOf(13100000002L + n);
        CAT = String.valueOf(13100000003L + n);
        for (String mobile : new String[]{ANN, BOB, CAT}) {
            // Username and mobile are the same value, and every account gets the password that
            // login sends.
            backend.accounts.addAccount(mobile, mobile, "secret1");
        }
        // The nickname is what the member list shows as "Bobby (admin)" and what type-15 groups
        // pass as the chat's entrance.
        backend.accounts.getAccount(BOB).nickname = "Bobby";
        // Order matters: the type picker expects exactly these two rows with Normal first, and the
        // type-list test reads Enterprise at index 1.
        backend.groups.addType("1", "", "Normal", "Any contacts");
        backend.groups.addType("2", "", "Enterprise", "Members of one enterprise");
        login(ANN);
    }

    @After
    public void tearDown() {
        // Releases the group detail cache only when one exists, so the next test starts without
        // it.
        if (GroupDetailCache.isInitialized()) {
            GroupDetailCache.getInstance(null).release();
        }
        // Stopped last, after the cache release, which may still reach the server.
        backend.stop();
    }

    /** Logs in, puts Ann and Bob in enterprise E1 and Cat in E2, and runs the groups' start-up step. */
    private void login(String mobile) {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        // The callback gets a result code, and the wait below ends only once "0" has been
        // reported.
        LoginHelper.login(host, mobile, "secret1", "0086", false, (code, msg, s) -> results.add(code));
        Await.until(() -> results.contains("0"));
        // Dropped after each login so nothing cached under a previous user survives a change of
        // user within one test.
        if (GroupDetailCache.isInitialized()) {
            GroupDetailCache.getInstance(null).release();
        }
        // Ann and Bob share enterprise E1 and Cat alone is in E2; the creation test depends on
        // this to reject Cat from an E1 group.
        String[][] members = {{"E1", ANN, "Ann"}, {"E1", BOB, "Bob"}, {"E2", CAT, "Cat"}};
        for (String[] m : members) {
            // Rows go into the logged-in user's database, with the mobile as both empid and
            // mobile. Using insert or replace lets a second login rewrite a row instead of failing
            // on a conflict.
            DatabaseManager.getInstance().getDatabase(mobile).execSQL("insert or replace into member (enter_code, empid, mobile, name)"
                    + " values (?,?,?,?)", new Object[]{m[0], m[1], m[1], m[2]});
        }
        // Runs after the member rows exist so the start-up step reads them.
        LoginHelper.loadGroups();
    }

    /**
     * Ann becomes the owner and a member as well as the given members; the later assertions show
     * her listed first. The groups are reloaded because the app knows only what the last load
     * fetched.
     */
    private GroupsBackend.Group addGroup(String id, String... members) {
        GroupsBackend.Group g = backend.groups.addGroup(id, ANN, members);
        g.name = "Team " + id;
        LoginHelper.loadGroups();
        return g;
    }

    private IMGroupSettingActivity settings(String groupId) {
        // The group id travels as the "data" extra. The member list fills in the background, so
        // this returns only once it has at least one row.
        IMGroupSettingActivity page = Robolectric.buildActivity(IMGroupSettingActivity.class,
                new Intent().putExtra("data", groupId)).setup().get();
        ListView members = page.findViewById(R.id.group_member_list);
        Await.until(() -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
        return page;
    }

    private static Intent next(Activity activity) {
        // Consumes the intent, so a second call returns the activity started after it, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void groupIsCreatedWithItsTypeAndTwoContactsAndItsChatOpens() {
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // The menu item starts the type picker, whose intent is then used to build that screen.
        shadowOf(main).clickMenuItem(R.id.create_group_menu);
        SelectGroupTypeActivity types = Robolectric.buildActivity(SelectGroupTypeActivity.class, next(main)).setup().get();
        ListView typeList = types.findViewById(R.id.group_type_list);
        Await.until(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() == 2);
        // Row 0 is Normal, so every contact is allowed, including Cat from another enterprise.
        typeList.performItemClick(null, 0, 0);
        Await.until(types::isFinishing);

        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, next(types)).setup().get();
        // The type label shows the type's name and description on two lines.
        assertEquals("Normal\nAny contacts", ((TextView) create.findViewById(R.id.create_group_type_TV)).getText().toString());
        ((EditText) create.findViewById(R.id.create_group_name_ET)).setText("Lunch");
        ListView contacts = create.findViewById(R.id.create_group_contacts);
        // Only Bob and Cat are listed, because the logged-in user is not offered as a contact.
        assertEquals(2, contacts.getAdapter().getCount());
        contacts.performItemClick(null, 0, 0);
        contacts.performItemClick(null, 1, 1);
        // The right title button submits the form; the screen finishes only once the server has
        // created the group.
        create.findViewById(R.id.common_title_TV_right).performClick();
        Await.until(create::isFinishing);

        // The chat intent carries the new group's id in "data", which is how the server's copy is
        // looked up.
        Intent chat = next(create);
        assertEquals(ChatNavigator.CHAT_SCREEN, chat.getComponent().getClassName());
        GroupsBackend.Group g = backend.groups.get(chat.getStringExtra("data"));
        assertEquals("Lunch", g.name);
        assertEquals("1", g.type);
        // Ann joins the group as its creator, besides the two contacts she picked.
        assertEquals(new HashSet<>(Arrays.asList(ANN, BOB, CAT)), g.members);
        assertEquals("Lunch", ImDataManager.getInstance().getGroup(g.id).name);
        IMMessageListActivity screen = Robolectric.buildActivity(IMMessageListActivity.class, chat).setup().get();
        assertEquals("Lunch", ((TitleView) screen.findViewById(R.id.title)).titleTextView.getText().toString());

        // the chats list names it and opens it titled by its name
        shadowOf(main).clickMenuItem(R.id.chats_menu);
        ContactMsgCenterActivity2 chats = Robolectric.buildActivity(ContactMsgCenterActivity2.class, next(main)).setup().get();
        ListView list = chats.findViewById(R.id.im_forward_list);
        // The chats list is backed by an ArrayAdapter of names, so the row to click is found by
        // the group name.
        list.performItemClick(null, ((android.widget.ArrayAdapter<String>) list.getAdapter()).getPosition("Lunch"), 0);
        assertEquals("Lunch", next(chats).getStringExtra("entrance"));
    }

    @Test
    public void groupRoomIsMadeOnTheChatServerAndCarriesTheGroupsMessages() throws Exception {
        // Bob's phone, online with the chat server.
        XMPPTCPConnection bob = ChatTest.phone(BOB, backend.accounts.getAccount(BOB).imPassword);
        // A copy-on-write list, because Smack calls the listener on its own thread while the test
        // thread polls the list.
        List<MultiUserChat> invited = new java.util.concurrent.CopyOnWriteArrayList<>();
        MultiUserChatManager.getInstanceFor(bob).addInvitationListener((c, room, inviter, reason, pw, m, i) -> invited.add(room));
        try {
            GroupEntity group = new GroupEntity();
            group.name = "Lunch";
            group.type = "1";
            // Creation and member adding run on another thread so the test thread can wait for
            // Bob's invitation meanwhile.
            new Thread(() -> {
                group.create();
                group.addMembers(new ArrayList<>(List.of(BOB)), new ArrayList<>(List.of("")));
            }).start();
            Await.until(() -> invited.size() == 1);
            // The room on the server is named by the group id in the conference domain.
            assertEquals(group.id + "@conference.localhost", invited.get(0).getRoom().toString());
            List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();
            invited.get(0).addMessageListener(m -> received.add(m.getBody()));
            // Bob has to join the room before its messages reach his listener.
            invited.get(0).join(Resourcepart.from(BOB));

            IMMessageListActivity chat = Robolectric.buildActivity(IMMessageListActivity.class,
                    new Intent().putExtra("data", group.id)).setup().get();
            ((TextView) chat.findViewById(R.id.im_input_text)).setText("lunch at noon");
            chat.findViewById(R.id.im_input_send).performClick();
            Await.until(() -> received.contains("lunch at noon"));
        } finally {
            // Disconnects even when a wait fails, so Bob's session does not outlive the test.
            bob.disconnect();
        }
    }

    @Test
    public void theMorePanelOffersEachBuiltInAppWhereItWorks() {
        // The circle url is set after addGroup has already loaded the groups, so they are loaded
        // again below.
        addGroup("g7", BOB).circleUrl = "http://circle.example/g7";
        LoginHelper.loadGroups();
        // One chat screen is for the group and one is a one-to-one chat with Bob, so each item is
        // checked on both.
        IMMessageListActivity group = Robolectric.buildActivity(IMMessageListActivity.class, new Intent().putExtra("data", "g7")).setup().get();
        IMMessageListActivity one = Robolectric.buildActivity(IMMessageListActivity.class, new Intent().putExtra("data", BOB)).setup().get();
        int[] groupOnly = {R.id.im_more_newtopic, R.id.im_more_live};
        for (int id : groupOnly) {
            assertEquals(View.VISIBLE, group.findViewById(id).getVisibility());
            assertEquals(View.GONE, one.findViewById(id).getVisibility());
        }
        // Transfer is hidden in group chats but offered in one-to-one chats, as the click below
        // shows.
        assertEquals(View.GONE, group.findViewById(R.id.im_more_transfer).getVisibility());
        // With SIP off, coupon, SIP calling and video conference stay hidden on both screens.
        for (int id : new int[]{R.id.im_more_coupon, R.id.im_more_sip, R.id.im_more_video_conf}) {
            assertEquals(View.GONE, group.findViewById(id).getVisibility());
            assertEquals(View.GONE, one.findViewById(id).getVisibility());
        }
        group.findViewById(R.id.im_more_newtopic).performClick();
        // New topic opens the group's circle url with sId=newtopic added as a query parameter.
        assertEquals("http://circle.example/g7?sId=newtopic", next(group).getStringExtra("url"));
        one.findViewById(R.id.im_more_transfer).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult transfer = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(20030, transfer.requestCode);
        assertEquals(BOB, transfer.intent.getStringExtra("data"));
        one.findViewById(R.id.im_more_secret_chat).performClick();
        assertTrue(next(one).getBooleanExtra("IsSecretChat", false));

        // SIP_ENABLED is a static flag shared by every test, so it is set before the screen is
        // built and cleared in finally.
        AppConfig.SIP_ENABLED = true;
        try {
            IMMessageListActivity call = Robolectric.buildActivity(IMMessageListActivity.class, new Intent().putExtra("data", BOB)).setup().get();
            assertEquals(View.VISIBLE, call.findViewById(R.id.im_more_sip).getVisibility());
            assertEquals(View.VISIBLE, call.findViewById(R.id.im_more_video_conf).getVisibility());
        } finally {
            AppConfig.SIP_ENABLED = false;
        }
    }

    @Test
    public void aRoomInvitationJoinsTheRoomAndIsNoChatMessage() throws Exception {
        XMPPTCPConnection bob = ChatTest.phone(BOB, backend.accounts.getAccount(BOB).imPassword);
        try {
            // Bob creates a room named "r" plus his number and makes it instant, so no
            // configuration form is needed before inviting.
            MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom("r" + BOB + "@conference.localhost"));
            room.create(Resourcepart.from(BOB)).makeInstant();
            room.invite(JidCreate.entityBareFrom(ANN + "@localhost"), "");
            // Sent on the same connection after the invitation, so once Ann has stored this
            // message the invitation has been handled too.
            bob.sendStanza(new Message(JidCreate.entityBareFrom(ANN + "@localhost"), "sent after the invitation"));
            // Two occupants means Ann's app joined the room on receiving the invitation.
            Await.until(() -> MessageStore.getInstance().getMessages(BOB).size() == 1 && room.getOccupantsCount() == 2);
            // Nothing is stored under the room's name, so the invitation itself never became a
            // chat message.
            assertTrue(MessageStore.getInstance().getMessages("r" + BOB).isEmpty());
        } finally {
            bob.disconnect();
        }
    }

    @Test
    public void creationNeedsNameTypeAndForEnterpriseGroupsTheEnterpriseAndItsMembers() {
        // Built without an intent, so the screen starts with no type chosen.
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        create.findViewById(R.id.common_title_TV_right).performClick();
        // Idling the main looper lets the toast be posted before it is read. The checks come in a
        // fixed order: name first, then type, then enterprise, then membership.
        ShadowLooper.idleMainLooper();
        assertEquals("Please enter the group name", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.create_group_name_ET)).setText("Sales");
        create.findViewById(R.id.common_title_TV_right).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please choose the group type", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.create_group_type_TV).performClick();
        Intent pick = next(create);
        assertEquals(SelectGroupTypeActivity.class.getName(), pick.getComponent().getClassName());
        Intent picked = new Intent();
        // Stands in for the picker returning a GroupInfo under CREATE_GROUP_TYPE; Enterprise with
        // code "2" makes the enterprise mandatory.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, picked.putExtra(GroupManager2.CREATE_GROUP_TYPE, type("2", "Enterprise")));
        create.findViewById(R.id.common_title_TV_right).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please select the enterprise", ShadowToast.getTextOfLatestToast());

        ((Spinner) create.findViewById(R.id.create_group_enter_SP)).setSelection(1);
        ((ListView) create.findViewById(R.id.create_group_contacts)).performItemClick(null, 1, 1);
        create.findViewById(R.id.common_title_TV_right).performClick();
        // The membership check finishes in the background, so the test waits for its toast.
        Await.until(() -> "Cat are not members of the enterprise".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
        // The rejected form leaves the screen open and creates no group.
        assertTrue(ImDataManager.getInstance().groups.isEmpty());
    }

    /**
     * A minimal picker result holding only the code and name that the create screen reads.
     */
    private static GroupInfo type(String code, String name) {
        GroupInfo info = new GroupInfo();
        info.typeCode = code;
        info.name = name;
        return info;
    }

    @Test
    public void membersAreAddedToAGroup() {
        addGroup("g1");
        IMGroupSettingActivity page = settings("g1");
        page.findViewById(R.id.group_add_member_BTN).performClick();
        // The add button reuses the create screen, started by the settings page.
        CreateGroupActivity add = Robolectric.buildActivity(CreateGroupActivity.class, next(page)).setup().get();
        ListView contacts = add.findViewById(R.id.create_group_contacts);
        // Row 0 is Bob, the only contact not already in the group.
        contacts.performItemClick(null, 0, 0);
        add.findViewById(R.id.common_title_TV_right).performClick();
        Await.until(add::isFinishing);
        // The list is compared in order, Ann first and then the added Bob.
        assertEquals(Arrays.asList(ANN, BOB), new ArrayList<>(backend.groups.get("g1").members));
    }

    @Test
    public void adminRoleIsGivenAndTakenButNotFromTheOnlyAdmin() {
        addGroup("g1", BOB);
        IMGroupSettingActivity page = settings("g1");
        ListView members = page.findViewById(R.id.group_member_list);
        // Row 0 is Ann. As the only admin she gets a dialog without a positive button, so the role
        // cannot be dropped.
        members.getOnItemLongClickListener().onItemLongClick(members, null, 0, 0);
        AlertDialog only = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are the group's only admin and cannot give up the role", shadowOf(only).getMessage().toString());
        assertEquals(View.GONE, only.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        only.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Long-pressing Bob makes him admin without a dialog, and his row label changes once the
        // server has answered.
        members.getOnItemLongClickListener().onItemLongClick(members, null, 1, 1);
        Await.until(() -> "Bobby (admin)".equals(members.getAdapter().getItem(1)));
        assertEquals(Arrays.asList(ANN, BOB), new ArrayList<>(backend.groups.get("g1").admins));

        // With Bob also an admin, Ann's long press now asks for confirmation before her role is
        // taken back.
        members.getOnItemLongClickListener().onItemLongClick(members, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> "Admin role taken back".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(BOB), new ArrayList<>(backend.groups.get("g1").admins));
    }

    @Test
    public void joinPermissionIsReadAndTurnedOffAndOn() {
        // inRight 1 shows as an unchecked box, and each click switches between 1 (closed) and 2
        // (anyone may join).
        addGroup("g1", BOB).inRight = 1;
        IMGroupSettingActivity page = settings("g1");
        CheckBox inRight = page.findViewById(R.id.group_inright_CB);
        Await.until(() -> !inRight.isChecked());
        inRight.performClick();
        Await.until(() -> "Anyone may now join the group".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, backend.groups.get("g1").inRight);
        inRight.performClick();
        Await.until(() -> "Joining the group is now closed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.groups.get("g1").inRight);
    }

    @Test
    public void qrCodeIsShownAndSavedAsAnImage() {
        addGroup("g1", BOB);
        IMGroupSettingActivity page = settings("g1");
        TextView qrCode = page.findViewById(R.id.group_qrcode_TV);
        Await.until(() -> qrCode.getText().toString().equals(backend.url() + "/group/join/g1"));
        // Robolectric views have no size until they are measured and laid out, so the view gets a
        // 400 by 100 area before being saved as an image.
        qrCode.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        qrCode.layout(0, 0, 400, 100);
        page.findViewById(R.id.group_qrcode_save_BTN).performClick();
        // The saved notice is a toast with a custom view, so its text is read from that view
        // rather than from the toast text.
        Await.until(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
        assertEquals("QR code saved", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // Exactly one image is written under the app's files/image directory, named after the
        // group id.
        File[] saved = new File(MyApplication.getInstance().getFilesDir(), "image").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("g1_") && saved[0].length() > 0);
    }

    @Test
    public void circleSpaceOpensWithTheUsersTokenOrTellsItHasNone() {
        GroupsBackend.Group g = addGroup("g1");
        IMGroupSettingActivity page = settings("g1");
        page.findViewById(R.id.group_circle_BTN).performClick();
        ShadowLooper.idleMainLooper();
        // The group has no circle url yet, so the button only shows a toast.
        assertEquals("The circle space could not be opened", ShadowToast.getTextOfLatestToast());

        g.circleUrl = "127.0.0.1/web/circle?token=";
        LoginHelper.loadGroups();
        page.findViewById(R.id.group_circle_BTN).performClick();
        Intent web = next(page);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Circle space", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").matches("https://127\\.0\\.0\\.1/web/circle\\?token=[\\w-]{20,}"));
    }

    @Test
    public void createGroupPromptShowsOnceFiveMinutesAfterLoginWhenTheUserHasNoGroup() {
        // The last login is set six minutes back, past the five-minute wait, and setUp gave Ann no
        // groups.
        MyApplication.getInstance().mPreferencesMan.setLastLoginTime(System.currentTimeMillis() - 6 * 60 * 1000);
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Create a group for your team and chat with all of them at once.", shadowOf(prompt).getMessage().toString());
        // Accepting the prompt opens the type picker.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SelectGroupTypeActivity.class.getName(), next(main).getComponent().getClassName());

        // The shadow's record of dialogs is cleared, so the null below proves a second main screen
        // showed no prompt.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(FragmentMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void groupTypeListIsCachedAtStartUpAndRefreshedWhenItChanges() {
        // The start-up step has cached the two types from setUp.
        assertEquals("Enterprise", new GroupManager2(host).getGroupTypeList().get(1).name);
        backend.groups.addType("3", "", "Project", "Members of one project");
        // Reloading refreshes the cache, so the new third type appears at index 2.
        LoginHelper.loadGroups();
        assertEquals("Project", new GroupManager2(host).getGroupTypeList().get(2).name);
    }

    @Test
    public void firstEnterHostIsReadAndSet() {
        addGroup("g1", BOB);
        IMGroupSettingActivity page = settings("g1");
        page.findViewById(R.id.group_host_BTN).performClick();
        IMGroupHostSetActivity hostSet = Robolectric.buildActivity(IMGroupHostSetActivity.class, next(page)).setup().get();
        CheckBox first = hostSet.findViewById(R.id.group_host_first_CB);
        // The checkbox stays disabled until the current setting has loaded from the server.
        Await.until(first::isEnabled);
        assertFalse(first.isChecked());
        first.performClick();
        Await.until(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the checked state as "1".
        assertEquals("1", backend.groups.get("g1").firstEnterHost);

        // Reopened with the same intent, the screen loads the saved value and shows it checked.
        IMGroupHostSetActivity again = Robolectric.buildActivity(IMGroupHostSetActivity.class, hostSet.getIntent()).setup().get();
        CheckBox read = again.findViewById(R.id.group_host_first_CB);
        Await.until(read::isEnabled);
        assertTrue(read.isChecked());
    }

    @Test
    public void memberChatOpensWithTheMembersNameInType15Groups() {
        addGroup("g1", BOB);
        IMGroupSettingActivity page = settings("g1");
        ((ListView) page.findViewById(R.id.group_member_list)).performItemClick(null, 1, 1);
        Intent chat = next(page);
        assertEquals(BOB, chat.getStringExtra("data"));
        assertNull(chat.getStringExtra("entrance"));

        backend.groups.get("g1").type = "15";
        LoginHelper.loadGroups();
        new GroupManager2(page).enterGroupChat(page, BOB, "g1");
        // peek does not consume the intent, so next() below still returns it.
        Await.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("Bobby", next(page).getStringExtra("entrance"));
        ShadowLooper.idleMainLooper();
        // The dialog shown while the chat opened is dismissed once it starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void memberLeavesTheGroupAndAnAdminOnlyAfterConfirming() {
        addGroup("g1", BOB);
        // Logging in as Bob swaps the app's user; he is not an admin, so leaving takes no
        // confirmation.
        login(BOB);
        settings("g1").findViewById(R.id.group_exit_BTN).performClick();
        Await.until(() -> "You have left the group".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(ANN), new ArrayList<>(backend.groups.get("g1").members));
        // Leaving also removes the group from the local data.
        assertNull(ImDataManager.getInstance().getGroup("g1"));

        login(ANN);
        settings("g1").findViewById(R.id.group_exit_BTN).performClick();
        // Ann, as admin, still belongs to the group until she confirms the dialog.
        assertTrue(backend.groups.get("g1").members.contains(ANN));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> backend.groups.get("g1").members.isEmpty());
    }
}
