/*
 * Robolectric tests for the contact detail and blacklist screens, run against the backend and
 * logged-in account that ContactsTestSupport provides. setUp adds one member; judging by the
 * assertions, its pipe-joined number gives a mobile and a home number. Each test opens
 * ContactDetailActivity with a member passed as the "memberToDetail" extra, then checks the fields
 * shown, the rows hidden and the intents that clicks start. Data the screen fetches later, such as
 * staff fields, top-contact state, badges and pictures, is awaited with waitFor. tearDown turns
 * SIP dialing off and closes the support environment.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ContactsTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.sip.ui.SipCallManager;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.MemberData;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountController;
import unnamed.ContactsTestSupport;
import unnamed.GroupDetailCache;

/**
 * Every test works through env, which holds the backend, the logged-in account and the added
 * member's records.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

    private ContactsTestSupport env;
    private MemberData member;

    @Before
    public void setUp() throws Exception {
        env = new ContactsTestSupport();
        // Per the assertions below, the last argument "0" gives a member whose mobile is shown;
        // "1" shows it as not public.
        member = env.addMember("E1", "7", "13912345678|010-8888", "Zhang Wei", "0");
    }

    @After
    public void tearDown() {
        // enableSipDial is static, so it is reset here or it would carry into later tests.
        AppConfig.enableSipDial = false;
        env.close();
    }

    private ContactDetailActivity open(MemberData m) {
        Intent intent = new Intent().putExtra("memberToDetail", m);
        // setup runs the full start so the fields are filled before the test reads them.
        return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns the intent the click started, or null when it started none; reading it removes
        // it from the queue.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void detailShowsTheMembersFieldsAndHidesEmptyRows() {
        ContactDetailActivity a = open(member);
        assertEquals("Zhang Wei", text(a, R.id.detail_name));
        assertEquals("Male", text(a, R.id.detail_sex));
        assertEquals("A7", text(a, R.id.detail_empid));
        assertEquals("Engineer", text(a, R.id.detail_position));
        // The mobile is shown split into groups of 3, 4 and 4 digits.
        assertEquals("139 1234 5678", text(a, R.id.detail_mobile_tv));
        assertEquals("z@corp.cn", text(a, R.id.detail_email_tv));
        // The office number carries an extension; dialing uses only the part before "ext" (see the
        // office dial check).
        assertEquals("010-1234ext56", text(a, R.id.detail_office_tv));
        assertEquals("010-8888", text(a, R.id.detail_home_tv));
        // A member with no fax hides both the row and its divider.
        assertEquals(View.GONE, visibility(a, R.id.ll_fax));
        assertEquals(View.GONE, visibility(a, R.id.slip_fax));

        MemberData hidden = env.addMember("E1", "8", "13912340000", "Li Na", "1");
        // Cleared before opening, so the screen sees no office number.
        hidden.office = "";
        ContactDetailActivity b = open(hidden);
        assertEquals("Not public", text(b, R.id.detail_mobile_tv));
        assertEquals(View.GONE, visibility(b, R.id.ll_home));
        // Empty home and office values hide their rows.
        assertEquals(View.GONE, visibility(b, R.id.ll_office));
    }

    @Test
    public void actionsStartTheDiallerSmsMailChatAndScreens() {
        ContactDetailActivity a = open(member);
        assertEquals("tel:13912345678", click(a, R.id.detail_dial_mobile).getData().toString());
        assertEquals("tel:010-1234", click(a, R.id.detail_dial_office).getData().toString());
        assertEquals("smsto:13912345678", click(a, R.id.detail_sendmsg_mobile).getData().toString());
        assertEquals("mailto:z@corp.cn", click(a, R.id.detail_send_email).getData().toString());
        Intent chat = click(a, R.id.per_detail_TV_ChatOrInvite_layout);
        assertEquals("com.ralreno.oncon.app.im.ui.IMMessageListActivity", chat.getComponent().getClassName());
        assertEquals("13912345678", chat.getStringExtra("data"));
        assertEquals("13912345678", click(a, R.id.per_detail_TV_ChatOrInvite).getStringExtra("data"));
        assertEquals("13912345678", click(a, R.id.detail_headpic).getStringExtra("data"));
        assertEquals("13912345678", click(a, R.id.common_title_TV_right).getStringExtra("mobile"));
        assertEquals("13912345678", click(a, R.id.person_domain).getStringExtra("domain_mobile"));

        AppConfig.enableSipDial = true;
        // With SIP dialing on, dialing starts no activity; it places a call through the SIP core
        // instead.
        assertNull(click(a, R.id.detail_dial_mobile));
        // The newest call is the last in the core's list.
        String callee = SipCallManager.getCore().getCalls()[SipCallManager.getCore().getCalls().length - 1]
                .getRemoteAddressAsString();
        // The remote address joins the member's name and mobile as the display name, with the SIP
        // user at the local server.
        assertEquals("\"Zhang Wei 13912345678\" <sip:13912345678@127.0.0.1>", callee);
    }

    @Test
    public void topContactIsAddedRemarkedAndRemoved() throws Exception {
        ContactDetailActivity a = open(member);
        ImageView top = a.findViewById(R.id.per_detail_add_Top_contact);
        // The top-contact icon appears only once the screen has checked the backend.
        waitFor(() -> top.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.contact_add, shadowOf(top.getDrawable()).getCreatedFromResId());

        top.performClick();
        waitFor(() -> shadowOf(top.getDrawable()).getCreatedFromResId() == R.drawable.contact_cancel);
        // Top contacts print as mobile=remark; a new entry has an empty remark.
        assertEquals("[13912345678=]", env.backend.contacts.getTopContacts(env.account).toString());

        Intent edit = click(a, R.id.detail_remark_edit);
        assertEquals("edit", edit.getStringExtra("mode"));
        assertEquals("13912345678", ((LinkManFriend) edit.getSerializableExtra("data")).mobile);
        AddLinkmanActivity editor = Robolectric.buildActivity(AddLinkmanActivity.class, edit).setup().get();
        // The editor builds its form in code: the first child is the text field and the second is
        // the save control.
        LinearLayout form = (LinearLayout) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Boss");
        form.getChildAt(1).performClick();
        waitFor(editor::isFinishing);
        // Saving stores the remark on the backend before the editor finishes.
        assertEquals("[13912345678=Boss]", env.backend.contacts.getTopContacts(env.account).toString());
        // Hands the editor's result back to the detail screen as the system would.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Boss", text(a, R.id.detail_name));
        // The remark also becomes the short name in the group detail cache.
        assertEquals("Boss", GroupDetailCache.getInstance(a).getShortName("13912345678"));

        top.performClick();
        waitFor(() -> shadowOf(top.getDrawable()).getCreatedFromResId() == R.drawable.contact_add);
        // A second click removes the entry, leaving the list empty.
        assertEquals("[]", env.backend.contacts.getTopContacts(env.account).toString());
    }

    @Test
    public void staffFieldsBadgeAndCircleThumbnailsComeFromTheBackend() throws Exception {
        // Sets the app's own enterprise to the member's.
        AppConfig.ownEnterCode = "E1";
        // Two staff fields; the one of type "2" carries a link to the portal page.
        env.backend.contacts.setStaff("E1", "13912345678", true, "Dept", "R&D", "1", "", "",
                "Portal", "Open", "2", env.backend.url() + "/web/portal", "");
        // setBadge returns the URL the badge row must open.
        String badge = env.backend.contacts.setBadge("E1", "A7", "<html>badge</html>");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A tiny PNG posted twice, so two of the three thumbnail slots are filled.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        env.backend.contacts.postCircleImage("13912345678", "c1.png", png.toByteArray());
        env.backend.contacts.postCircleImage("13912345678", "c2.png", png.toByteArray());
        // the member's own head picture, uploaded from the member's device
        env.backend.accounts.addAccount("13912345678", "13912345678", "pw");
        AccountController controller = new AccountController(org.robolectric.RuntimeEnvironment.getApplication());
        Thread upload = new Thread(() -> controller.uploadHeadBitmap("13912345678", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // Joining makes sure the head picture is on the server before the screen opens.
        upload.start();
        upload.join();

        ContactDetailActivity a = open(member);
        LinearLayout staff = a.findViewById(R.id.subcontent_ll);
        ImageView first = a.findViewById(R.id.fc_item_item1);
        ImageView head = a.findViewById(R.id.detail_headpic);
        // Waits for both staff rows, the badge row and the two pictures, which arrive separately.
        waitFor(() -> staff.getChildCount() == 2 && visibility(a, R.id.ll_empbadge) == View.VISIBLE
                && first.getDrawable() instanceof BitmapDrawable && head.getDrawable() instanceof BitmapDrawable);
        assertEquals("R&D", ((TextView) staff.getChildAt(0).findViewById(R.id.content)).getText().toString());
        // A field of type "2" opens its link: it shows the indicator, a plain one does not.
        assertEquals(View.GONE, staff.getChildAt(0).findViewById(R.id.iv_item_right).getVisibility());
        assertEquals(View.VISIBLE, staff.getChildAt(1).findViewById(R.id.iv_item_right).getVisibility());
        staff.getChildAt(1).findViewById(R.id.ly_item).performClick();
        assertEquals(env.backend.url() + "/web/portal", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        assertEquals(View.VISIBLE, visibility(a, R.id.fc_item_item2));
        // Only two circle images exist, so the third slot stays hidden.
        assertEquals(View.GONE, visibility(a, R.id.fc_item_item3));
        Intent page = click(a, R.id.ll_empbadge);
        assertEquals("com.ralreno.oncon.activity.WebViewActivity", page.getComponent().getClassName());
        assertEquals(badge, page.getStringExtra("url"));
    }

    @Test
    public void chatRowIsHiddenForAMemberWithoutChat() throws Exception {
        // Staff data marking the member as without chat hides the chat row once it arrives.
        env.backend.contacts.setStaff("E1", "13912345678", false);
        ContactDetailActivity a = open(member);
        waitFor(() -> visibility(a, R.id.per_detail_TV_ChatOrInvite_layout) == View.GONE);
    }

    @Test
    public void numberWithoutChatIsOfferedAnInvite() {
        // A number with no member record, carrying only a mobile, a name and an enterprise code.
        MemberData outsider = new MemberData();
        outsider.mobile = "13800001111";
        outsider.name = "Wang";
        outsider.enter_code = "E5";
        ContactDetailActivity a = open(outsider);
        assertEquals("Invite", text(a, R.id.per_detail_TV_ChatOrInvite));
        Intent sms = click(a, R.id.per_detail_TV_ChatOrInvite);
        assertEquals("smsto:13800001111", sms.getData().toString());
        // The SMS carries the app's invite message as its body.
        assertEquals(a.getString(R.string.invite_message), sms.getStringExtra("sms_body"));
    }

    @Test
    public void blacklistShowsTheNumbersAndOpensChatsForKnownOnes() throws Exception {
        env.backend.contacts.block(env.account, "13912345678");
        // Two blocked numbers, only the first of which belongs to a member.
        env.backend.contacts.block(env.account, "13700000000");
        BlackListActivity a = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.black_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Entries keep the order in which they were blocked.
        assertEquals("13700000000", list.getAdapter().getItem(1));

        list.performItemClick(null, 0, 0);
        assertEquals("13912345678", shadowOf(a).getNextStartedActivity().getStringExtra("data"));
        // The unknown number opens nothing.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void blacklistToastsNoDataOrTheServersMessage() throws Exception {
        // With nothing blocked, the screen reports no data.
        Robolectric.buildActivity(BlackListActivity.class).setup();
        waitFor(() -> "No data".equals(ShadowToast.getTextOfLatestToast()));

        // An empty username makes the request fail, and the toast shows the message returned
        // instead of "No data".
        unnamed.AccountSession.getInstance().setUsername("");
        Robolectric.buildActivity(BlackListActivity.class).setup();
        waitFor(() -> "not logged in".equals(ShadowToast.getTextOfLatestToast()));
    }
}
