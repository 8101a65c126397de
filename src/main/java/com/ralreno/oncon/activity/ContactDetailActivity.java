/*
 * Shows one contact's detail screen: it reads a MemberData passed in the launching intent, fills
 * the name, sex, ID, position, phone, email and fax rows, and offers dial, SMS, email, chat or
 * invite, and top-contact actions. onCreate runs initController, setContentView, initViews,
 * setValues and setListeners in that order, so the helpers exist before setValues uses them and
 * the views exist before they are filled. Staff info, the head image, friend-circle images and the
 * badge link load through callbacks or worker threads and report back as ContactDetailHandler
 * messages, which update the views. A LinkManManager listener keeps linkManFriend and the
 * top-contact icon in step with the stored top contacts.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.DialUtil;
import com.ralreno.core.util.InviteHelper;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.SmsUtil;
import com.ralreno.core.util.StringUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainActivity;
import com.ralreno.oncon.activity.friendcircle.CircleImageItem;
import com.ralreno.oncon.adapter.MyPagerAdapter;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.app.im.data.ChatTypeHelper;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.util.PhoneNumberFormatter;
import com.ralreno.oncon.app.sip.ui.SipCallManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.enterprisecontact.StaffInfo;
import com.ralreno.oncon.data.enterprisecontact.StaffInfoItem;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AccountSession;
import unnamed.ApiResponse;
import unnamed.AppController;
import unnamed.GroupDetailCache;
import unnamed.EnterpriseRequest;
import unnamed.ImageLoader;
import unnamed.ImageUrls;
import unnamed.InfoQueryService;
import unnamed.LinkManManager;
import unnamed.NetworkUtil;
import unnamed.ProcessorCallbacks;

public class ContactDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Starts as the chat type and is replaced in setValues by the type ChatTypeHelper reports for
     * the contact's mobile. The title's right button and the MSG_CHAT_BUTTON handling both branch
     * on it.
     */
    String chatType = ChatTypeHelper.TYPE_CHAT;
    /**
     * Created with the activity, so its messages are handled on the thread that built the
     * activity. Worker threads and loader callbacks post here instead of touching views
     * themselves.
     */
    private ContactDetailHandler handler = new ContactDetailHandler(this);
    /**
     * Message codes understood by ContactDetailHandler.handleMessage; each sender sets one of
     * these as msg.what.
     */
    private static final int MSG_HEAD_LOADED = 7;
    private static final int MSG_FC_ITEMS = 15;
    private static final int MSG_STAFF_INFO = 19;
    private static final int MSG_CHAT_BUTTON = 20;
    private static final int MSG_EMP_BADGE = 21;
    private static final int MSG_UNUSED = 22;
    /**
     * Request code for the remark editor; onActivityResult only reacts to a RESULT_OK carrying
     * this code.
     */
    private static final int REQUEST_EDIT_REMARK = 1001;
    private HeadImageView headImage;
    private TextView nameText, sexText, empIdText, positionText;
    private TextView mobileText, mobileToggleText, officeText, homeText, emailText, faxText;
    private TextView chatOrInviteText;
    private ImageView fcItem1, fcItem2, fcItem3, pointerIcon, addTopContactIcon,
            sendMsgIcon, dialMobileIcon,remarkEditIcon;
    private View mobileSlip, emailSlip, officeSlip, homeSlip, faxSlip, empBadgeSlip;
    private LinearLayout mobileLayout, emailLayout, officeLayout, homeLayout, faxLayout,
            subContentLayout, userDetailLayout, empBadgeLayout;
    private TextView inviteText;
    /**
     * Set only in fillPhoneFields, and only when the member has a non-empty mobile. It is the key
     * that matches LinkManFriend entries and the number passed to invite and domain screens.
     */
    private String currentMobile;
    SipCallManager sipCallManager;
    ArrayList<View> pageViews = new ArrayList<>();
    StaffInfo staffInfo;
    private TitleView titleView;
    private ViewPager viewPager;
    private GroupDetailCache staffInfoLoader;
    private LinearLayout chatOrInviteLayout;
    private LinearLayout personDomainLayout;
    private InfoQueryService queryService;
    /**
     * Empty until loadEmpBadge posts MSG_EMP_BADGE with a String URL; the badge row stays hidden
     * until then, and its click handler opens whatever URL is stored here.
     */
    private String empBadgeUrl = "";
    /**
     * Read from the intent extra "memberToDetail" in setValues. Most methods dereference it
     * without a check, so the screen depends on that extra being present.
     */
    private MemberData memberData;
    /**
     * The top-contact entry whose mobile matches currentMobile, or null when the contact is not
     * one. The listener, fillBasicInfo and onActivityResult update it, and refreshName and the
     * add/remove click read it.
     */
    LinkManFriend linkManFriend;
    LinkManManager linkManManager;

    /**
     * Keeps linkManFriend and the top-contact icon in step with LinkManManager; registered in
     * setListeners and removed in onDestroy. Each callback matches entries to this screen by a
     * case-insensitive comparison of the friend's mobile with currentMobile.
     */
    LinkManManager.LinkManListener linkManListener=new LinkManManager.LinkManListener() {
        @Override
        public void onFriendsLoaded(List<LinkManFriend> friends) {
            // A null list leaves the current linkManFriend and icon untouched.
            if (friends==null){
                return;
            }
            // Takes the first entry whose mobile matches; if none matches, linkManFriend becomes
            // null and the icon switches to the add state.
            LinkManFriend targetFriend=null;
            for (LinkManFriend friend : friends) {
                if (friend.mobile.equalsIgnoreCase(currentMobile)){
                    targetFriend=friend;
                    break;
                }
            }
            linkManFriend=targetFriend;
            refreshName();
            updateAddContactState(targetFriend!=null);
        }

        @Override
        public void onFriendAdded(LinkManFriend friend) {
            if (friend==null){
                return;
            }
            // Events for other contacts are ignored; a matching add flips the icon to the cancel
            // state and stores the friend so a later tap removes it.
            if (friend.mobile.equalsIgnoreCase(currentMobile)){
                updateAddContactState(true);
                linkManFriend=friend;
            }
        }

        @Override
        public void onFriendUpdated(LinkManFriend friend) {

        }

        @Override
        public void onFriendRemoved(LinkManFriend friend) {
            if (friend==null){
                return;
            }
            // Clearing linkManFriend makes the next top-contact tap add the contact again, and the
            // icon update hides the remark edit icon.
            if (friend.mobile.equalsIgnoreCase(currentMobile)){
                updateAddContactState(false);
                linkManFriend=null;
            }
        }
    };

    /**
     * Inflates the contact page shown in the ViewPager and stores its views in fields. The page is
     * appended to pageViews, so initViews clears that list first and hands it to the adapter only
     * afterwards.
     */
    private void initContactLayout() {
        View v = getLayoutInflater().inflate(R.layout.activity_per_detail_contact, null);
        mobileText = v.findViewById(R.id.detail_mobile_tv);
        mobileToggleText = v.findViewById(R.id.detail_mobile_view);
        officeText = v.findViewById(R.id.detail_office_tv);
        homeText = v.findViewById(R.id.detail_home_tv);
        emailText = v.findViewById(R.id.detail_email_tv);
        faxText = v.findViewById(R.id.detail_fax_tv);
        sendMsgIcon = v.findViewById(R.id.detail_sendmsg_mobile);
        dialMobileIcon = v.findViewById(R.id.detail_dial_mobile);
        chatOrInviteLayout = v
                .findViewById(R.id.per_detail_TV_ChatOrInvite_layout);
        chatOrInviteText = v.findViewById(R.id.per_detail_TV_ChatOrInvite);
        inviteText = v.findViewById(R.id.InviteText_TV);
        personDomainLayout = v.findViewById(R.id.person_domain);
        // The personal domain entry is shown only when extended detail is enabled and the stored
        // enterprise code differs from the one literal compared here; in every other case it is
        // hidden.
        if (AppConfig.enableExtendedDetail) {
            if (("9999").equals(MyApplication.getInstance().mPreferencesMan.getEnterCode())) {
                personDomainLayout.setVisibility(View.GONE);
            } else {
                personDomainLayout.setVisibility(View.VISIBLE);
            }
        } else {
            personDomainLayout.setVisibility(View.GONE);
        }
        fcItem1 = v.findViewById(R.id.fc_item_item1);
        fcItem2 = v.findViewById(R.id.fc_item_item2);
        fcItem3 = v.findViewById(R.id.fc_item_item3);
        mobileLayout = v
                .findViewById(R.id.ll_mobile);
        emailLayout = v
                .findViewById(R.id.ll_email);
        officeLayout = v
                .findViewById(R.id.ll_office);
        homeLayout = v
                .findViewById(R.id.ll_home);
        faxLayout = v
                .findViewById(R.id.ll_fax);
        subContentLayout = v
                .findViewById(R.id.subcontent_ll);
        userDetailLayout = v
                .findViewById(R.id.user_detail_ll);
        empBadgeLayout = v
                .findViewById(R.id.ll_empbadge);
        // The slip views sit beside each row and are hidden together with their row whenever the
        // value is empty.
        mobileSlip = v.findViewById(R.id.slip_mobile);
        emailSlip = v.findViewById(R.id.slip_email);
        officeSlip = v.findViewById(R.id.slip_office);
        homeSlip = v.findViewById(R.id.slip_home);
        faxSlip = v.findViewById(R.id.slip_fax);
        empBadgeSlip = v.findViewById(R.id.slip_empbadge);
        pageViews.add(v);
    }

    /**
     * Runs the badge query on a new thread because it is a network call. Nothing is posted when
     * the network is down, the response is null or unsuccessful, or the data is not a String, so
     * the badge row simply stays hidden.
     */
    private void loadEmpBadge() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(ContactDetailActivity.this)) {
                    EnterpriseRequest enterpriseRequest = new EnterpriseRequest(ContactDetailActivity.this);
                    // Queries by the member's enterid and enter_code; setValues calls this only
                    // when enter_code equals AppConfig.ownEnterCode.
                    ApiResponse backMsg = enterpriseRequest.queryBadge(memberData.enterid, memberData.enter_code);
                    if (backMsg != null && backMsg.isSuccess()
                            && backMsg.getData() instanceof String) {
                        Message msg = new Message();
                        msg.what = MSG_EMP_BADGE;
                        msg.obj = backMsg.getData();
                        // The URL travels in msg.obj; the handler stores it in empBadgeUrl and
                        // shows the badge row.
                        handler.sendMessage(msg);
                    }
                }
            }
        }).start();
    }

    /**
     * Fills the header and optional rows from memberData, then the phone rows, then looks up the
     * top-contact entry. The lookup must follow fillPhoneFields, because currentMobile is assigned
     * there.
     */
    private void fillBasicInfo() {
        // Sex is stored as a string code: "0" selects the woman label, "1" the man label, and
        // anything else, null included, leaves the field blank.
        if ("0".equals(memberData.sex)) {
            sexText.setText(R.string.detail_woman);
        } else if ("1".equals(memberData.sex)) {
            sexText.setText(R.string.detail_man);
        } else {
            sexText.setText("");
        }
        // An empty enterid hides only the title label; empIdText is still set, to the empty value.
        if (TextUtils.isEmpty(memberData.enterid)){
            findViewById(R.id.detail_empid_title).setVisibility(View.GONE);
        }
        empIdText.setText(memberData.enterid);
        positionText.setText(memberData.position);
        if (StringUtil.isEmpty(memberData.email)) {
            emailLayout.setVisibility(View.GONE);
            emailSlip.setVisibility(View.GONE);
        } else {
            emailText.setText(memberData.email);
        }
        if (StringUtil.isEmpty(memberData.fax)) {
            faxLayout.setVisibility(View.GONE);
            faxSlip.setVisibility(View.GONE);
        } else {
            faxText.setText(memberData.fax);
        }
        fillPhoneFields();
        // Reads the stored entry for this mobile; when currentMobile was never set, the lookup
        // uses null.
        linkManFriend=linkManManager.findFriend(currentMobile);
        refreshName();
    }

    /**
     * A non-empty remark on the matching top-contact entry wins over memberData.name; with no
     * entry, or a blank remark, the plain name is shown.
     */
    private void refreshName() {
        nameText.setText(linkManFriend != null && !TextUtils.isEmpty(linkManFriend.remark) ? linkManFriend.remark : memberData.name);
    }

    /**
     * Fills the mobile, office and home rows and hides each row and its slip when the value is
     * empty. The mobile row also decides whether the number is shown at all and whether the SMS
     * icon is enabled.
     */
    private void fillPhoneFields() {
        if (StringUtil.isEmpty(memberData.mobile)) {
            mobileLayout.setVisibility(View.GONE);
            mobileSlip.setVisibility(View.GONE);
        } else {
            currentMobile = memberData.mobile;
            // A visible value of "0" means the number may be shown; any other value shows the
            // "unpublic" text and disables the SMS icon only, leaving the dial icon's state
            // unchanged.
            if ("0".equals(memberData.visible)) {
                // Under a US locale, a number with a leading "001" is shown without it, for
                // example "0012025550100" is shown as "2025550100", and no reveal toggle is
                // offered.
                if (Locale.getDefault().getCountry().equals("US") && memberData.mobile.startsWith("001")) {
                    mobileText.setText(memberData.mobile.substring(3));
                } else {
                    // In every other case PhoneNumberFormatter.format supplies the displayed text,
                    // and the toggle, when tapped, replaces it with the raw number and hides
                    // itself.
                    mobileText.setText(PhoneNumberFormatter.format(memberData.mobile));
                    mobileToggleText.setVisibility(View.VISIBLE);
                    mobileToggleText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mobileText.setText(memberData.mobile);
                            mobileToggleText.setVisibility(View.GONE);
                        }
                    });
                }
                dialMobileIcon.setEnabled(true);
                sendMsgIcon.setEnabled(true);
            } else {
                mobileText.setText(R.string.unpublic);
                sendMsgIcon.setEnabled(false);
            }
        }

        if (StringUtil.isEmpty(memberData.office)) {
            officeLayout.setVisibility(View.GONE);
            officeSlip.setVisibility(View.GONE);
        } else {
            officeText.setText(memberData.office);
        }

        if (StringUtil.isEmpty(memberData.getHome())) {
            homeLayout.setVisibility(View.GONE);
            homeSlip.setVisibility(View.GONE);
        } else {
            homeText.setText(memberData.getHome());
        }
    }


    /**
     * Creates the helpers that later steps use: setValues needs staffInfoLoader and fillBasicInfo
     * needs linkManManager, so onCreate calls this first. The query service's completion callback
     * does nothing.
     */
    public void initController() {
        sipCallManager = new SipCallManager(this);
        queryService = new InfoQueryService(this, new ProcessorCallbacks.Callback() {

            @Override
            public void onDone() {
            }
        });
        // The staff info loader is the contact controller shared by ImDataManager, not a new
        // instance.
        staffInfoLoader = ImDataManager.getInstance().getContactController();
        linkManManager = new LinkManManager(this);
    }

    /**
     * Binds the header views and builds the pager. It needs setContentView to have run, and
     * setValues later writes into these views.
     */
    public void initViews() {
        remarkEditIcon = findViewById(R.id.detail_remark_edit);
        headImage = findViewById(R.id.detail_headpic);
        nameText = findViewById(R.id.detail_name);
        sexText = findViewById(R.id.detail_sex);
        empIdText = findViewById(R.id.detail_empid);
        positionText = findViewById(R.id.detail_position);
        titleView = findViewById(R.id.per_detail_title);
        pointerIcon = findViewById(R.id.per_detail_pointer);
        addTopContactIcon = findViewById(R.id.per_detail_add_Top_contact);
        if (!AppConfig.enableTopContact) {
            addTopContactIcon.setVisibility(View.GONE);
        }
        viewPager = findViewById(R.id.vPager);
        // Clearing first keeps a repeated call from adding the contact page twice.
        pageViews.clear();
        initContactLayout();
        viewPager.setAdapter(new MyPagerAdapter(pageViews));
        viewPager.setCurrentItem(0);
        // The activity itself receives page changes so onPageSelected can move the pointer icon.
        viewPager.setOnPageChangeListener(this);
        if (!AppConfig.enableExtendedDetail) {
            titleView.setRightImgVisible(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the remark returned by the editor to the in-memory linkManFriend and redraws the
        // name; any other result is ignored.
        if (resultCode==RESULT_OK&&requestCode==REQUEST_EDIT_REMARK){
            linkManFriend.remark=data.getStringExtra("remark");
            refreshName();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Views without a case here reach only the base class's onClick handling.
        switch (v.getId()) {
            case R.id.common_title_TV_left:
                finish();
                break;
            case R.id.common_title_TV_right:
                // Opens the right-side settings screen only when extended detail is on and the
                // contact's chat type is chat; otherwise the tap does nothing.
                if (AppConfig.enableExtendedDetail && ChatTypeHelper.TYPE_CHAT.equals(chatType)) {
                    Intent intent = new Intent(ContactDetailActivity.this,
                            ContactDetailRightSettingActivity.class);
                    intent.putExtra("mobile", memberData.mobile);
                    startActivity(intent);
                }
                break;
            case R.id.detail_dial_mobile: {
                if (StringUtil.isEmpty(memberData.mobile)) {
                    toastToMessage(R.string.detail_no_phone_number);
                    return;
                }
                // Without SIP dialing, the mobile is dialed directly whatever its visibility. With
                // SIP on, chat-type contacts get a SIP call, and other types fall back to a normal
                // dial only when the number is visible ("0").
                if (!AppConfig.enableSipDial) {
                    DialUtil.dial(this, memberData.mobile);
                } else {
                    ChatTypeHelper chatTypeHelper = new ChatTypeHelper(this, AccountSession.getInstance().getUsername());
                    if (ChatTypeHelper.TYPE_CHAT.equals(chatTypeHelper.getChatType(memberData.mobile))) {
                        sipCallManager.startCall(memberData.name, memberData.mobile, memberData.isVisible());
                    } else {
                        if ("0".equals(memberData.visible)) {
                            DialUtil.dial(this, memberData.mobile);
                        }
                    }
                }
            }
            break;
            case R.id.detail_sendmsg_mobile: {
                if (StringUtil.isEmpty(memberData.mobile)) {
                    toastToMessage(R.string.detail_no_phone_number);
                    return;
                }
                SmsUtil.sendSms(this, memberData.mobile, "");
            }
            break;
            case R.id.detail_dial_office:
                if (StringUtil.isEmpty(memberData.office)) {
                    toastToMessage(R.string.detail_no_office_number);
                    return;
                }
                // Everything from the first "ext" on is dropped before dialing, so "555-0100ext12"
                // dials "555-0100".
                String office = memberData.office;
                if (office.indexOf("ext") >= 0) {
                    office = office.substring(0, office.indexOf("ext"));
                }
                DialUtil.dial(this, office);
                break;
            case R.id.detail_dial_home: {
                if (StringUtil.isEmpty(memberData.getHome())) {
                    toastToMessage(R.string.detail_no_home_number);
                    return;
                }
                String home = memberData.getHome();
                if (home.indexOf("ext") >= 0) {
                    home = home.substring(0, home.indexOf("ext"));
                }
                DialUtil.dial(this, home);
            }
            break;
            case R.id.detail_send_email: {
                try {
                    // Builds a mailto: URI from the stored address; if starting the activity
                    // throws, for example because no app handles the intent, a failure toast is
                    // shown.
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + memberData.email));
                    startActivity(sendIntent);
                } catch (Exception e) {
                    toastToMessage(R.string.send_mail_fail);
                }
            }
            break;
            // Tapping the layout around the button always opens the chat list for this mobile,
            // whatever label is showing.
            case R.id.per_detail_TV_ChatOrInvite_layout: {
                Intent chatIntent = new Intent(this, IMMessageListActivity.class);
                chatIntent.putExtra("data", memberData.mobile);
                startActivity(chatIntent);
            }
            break;
            case R.id.per_detail_TV_ChatOrInvite: {
                TextView btn = (TextView) v;
                // The action follows the label that MSG_CHAT_BUTTON set: the chat label opens the
                // chat list, the invite label invites currentMobile, and any other text does
                // nothing.
                if (btn.getText().equals(getString(R.string.chat))) {
                    Intent chatIntent = new Intent(this, IMMessageListActivity.class);
                    chatIntent.putExtra("data", memberData.mobile);
                    startActivity(chatIntent);
                } else if (btn.getText().equals(getString(R.string.invite))) {
                    InviteHelper inviteHelper = InviteHelper.getInstance(this);
                    inviteHelper.invite(currentMobile);

                }
            }
            break;
            case R.id.detail_headpic: {
                Intent intent = new Intent(this, HeadBigActivity.class);
                intent.putExtra("data", memberData.mobile);
                startActivity(intent);
                // Slide animations play for the opening of the large head image screen.
                overridePendingTransition(R.anim.slide_in_left_top,
                        R.anim.slide_out_left);
            }
            break;
            case R.id.per_detail_add_Top_contact:
                // With no stored entry the contact is added, otherwise it is removed by the
                // entry's id. The callbacks only switch the icon; linkManFriend itself is changed
                // by the listener's onFriendAdded and onFriendRemoved.
                if (linkManFriend==null){
                    linkManManager.addTopContact(currentMobile, memberData.name, new LinkManManager.AddCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                updateAddContactState(true);
                            }
                        }
                    });
                }else{
                    linkManManager.removeTopContact(linkManFriend.id, new LinkManManager.RemoveCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                updateAddContactState(false);
                            }
                        }
                    });
                }
                break;
            case R.id.detail_remark_edit:
                // The editor gets the current top-contact entry and returns the new remark under
                // "remark", which onActivityResult applies.
                Intent intent = new Intent(this,AddLinkmanActivity.class);
                intent.putExtra("mode","edit");
                intent.putExtra("data",linkManFriend);
                startActivityForResult(intent,REQUEST_EDIT_REMARK);
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The call order matters: helpers first, then the layout, then view binding, then data,
        // then listeners.
        super.onCreate(savedInstanceState);
        initController();
        setContentView(R.layout.activity_per_detail);
        initViews();
        setValues();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the top-contact listener added in setListeners.
        InviteHelper.release();
        LinkManManager.removeListener(linkManListener);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPageSelected(int position) {
        // Positions 0 to 2 each pick their own pointer drawable; other positions leave the icon as
        // it is.
        if (position == 0) {
            pointerIcon.setImageDrawable(getResources().getDrawable(R.drawable.slip_1));
        } else if (position == 1) {
            pointerIcon.setImageDrawable(getResources().getDrawable(R.drawable.slip_2));
        } else if (position == 2) {
            pointerIcon.setImageDrawable(getResources().getDrawable(R.drawable.slip_3));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Sets the click handlers for the domain and badge rows and registers the top-contact listener
     * that onDestroy removes.
     */
    public void setListeners() {
        personDomainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ContactDetailActivity.this,
                        UI_MyDomainActivity.class);
                // The domain screen is opened for currentMobile, which is null when the member has
                // no mobile.
                intent.putExtra("domain_mobile", currentMobile);
                startActivity(intent);

            }
        });
        LinkManManager.addListener(linkManListener);
        empBadgeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactDetailActivity.this,
                        WebViewActivity.class);
                intent.putExtra("url", empBadgeUrl);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the member from the intent, works out the chat type, fills the static fields, then
     * starts the asynchronous loads. Staff info, the head image, circle images and the badge all
     * answer through the handler.
     */
    public void setValues() {
        memberData = (MemberData) getIntent().getSerializableExtra("memberToDetail");
        chatType = new ChatTypeHelper(this, AccountSession.getInstance().getUsername()).getChatType(memberData.mobile);
        fillBasicInfo();
        staffInfoLoader.loadStaffInfo(memberData, new GroupDetailCache.StaffInfoCallback() {
            @Override
            public void onStaffInfo(StaffInfo info) {
                // Staff info is passed as msg.obj so the handler can call showStaffInfo with it.
                handler.obtainMessage(MSG_STAFF_INFO, info).sendToTarget();
            }
        });
        if (!StringUtil.isEmpty(memberData.mobile)) {
            headImage.setMobile(memberData.mobile);
            // The callback ignores the bitmap and only posts MSG_HEAD_LOADED; the handler then
            // calls setMobile again so the head view picks up the loaded image.
            HeadBitmapData.getInstance().loadHeadBitmap(memberData.mobile, true,
                    new HeadBitmapData.LoadHeadBitmapCallback() {

                        @Override
                        public void headBitmapLoaded(String mobile, Bitmap bitmap) {
                            Message msg = new Message();
                            msg.what = MSG_HEAD_LOADED;
                            handler.sendMessage(msg);
                        }
                    });
        }
        if (AppConfig.isEnterpriseMode() && AppConfig.enableFriendCircle) {
            // Treats the contact as the user when the member's mobile contains the logged-in
            // username as a substring, for example "8613800000000" contains "13800000000". The
            // chat/invite row is then hidden unless self-chat is allowed.
            if (TextUtils.indexOf(memberData.mobile, AccountSession.getInstance().getUsername()) > -1) {
                if (!AppConfig.allowSelfChat) {
                    chatOrInviteLayout.setVisibility(View.GONE);
                    inviteText.setVisibility(View.GONE);
                } else {
                    handler.sendEmptyMessage(MSG_CHAT_BUTTON);
                }
            } else {
                handler.sendEmptyMessage(MSG_CHAT_BUTTON);
            }
        } else {
            // Outside enterprise mode, or with the friend circle disabled, the chat/invite row and
            // invite text stay hidden and no button message is sent.
            chatOrInviteLayout.setVisibility(View.GONE);
            inviteText.setVisibility(View.GONE);
        }
        initAddContactButton();
        if (AppConfig.enableExtendedDetail) {
            loadCircleImages(memberData.mobile);
        }
        if (AppConfig.ownEnterCode.equals(memberData.enter_code)) {
            loadEmpBadge();
        }
    }

    private void loadCircleImages(final String mobile) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ApiResponse backMsg = queryService.queryCircleImages(mobile);
                    if (backMsg.isSuccess()) {
                        Message msg = new Message();
                        msg.what = MSG_FC_ITEMS;
                        msg.obj = backMsg.getData();
                        handler.sendMessage(msg);
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }).start();
    }


    /**
     * Hides the icon when top contacts are disabled. Otherwise it shows the cancel state right
     * away if a stored entry was found, or asks LinkManManager to refresh, whose result reaches
     * onFriendsLoaded.
     */
    private void initAddContactButton() {
        if (!AppConfig.enableTopContact) {
            addTopContactIcon.setVisibility(View.GONE);
            return;
        }
        if (linkManFriend!=null){
            updateAddContactState(true);
        }else{
            linkManManager.refresh(true);
        }
    }

    /**
     * Stores the staff info and resends MSG_CHAT_BUTTON, because its Im flag can hide the chat
     * row. The extra field rows are rebuilt only when the list has items; an empty or null list
     * keeps whatever rows are already there.
     */
    private void showStaffInfo(StaffInfo staffInfo) {
        if (staffInfo == null) {
            return;
        }
        this.staffInfo = staffInfo;
        handler.sendEmptyMessage(MSG_CHAT_BUTTON);
        ArrayList<StaffInfoItem> list = staffInfo.fileds;
        if (list == null || list.size() == 0) {
            return;
        }
        subContentLayout.removeAllViews();
        for (StaffInfoItem staffItem : staffInfo.fileds) {
            View item = createStaffInfoView(staffItem);
            if (item != null) {
                subContentLayout.addView(item);
            }
        }
    }

    /**
     * Builds one row for a staff field showing its title and value, with a null value shown as
     * empty. Types "2" and "3" show the right arrow and open an app when tapped; other types still
     * get a click listener that does nothing.
     */
    private View createStaffInfoView(final StaffInfoItem staffItem) {
        if (staffItem == null) {
            return null;
        }
        View v = getLayoutInflater().inflate(R.layout.activity_per_detail_contact_item, null);
        LinearLayout itemContainer = v.findViewById(R.id.ly_item);
        ImageView indicatorView = v.findViewById(R.id.iv_item_right);
        TextView nameText = v.findViewById(R.id.name);
        TextView contentText = v.findViewById(R.id.content);
        nameText.setText(staffItem.filedTitle);
        contentText.setText(StringUtil.nullToEmpty(staffItem.filedValue));
        if (TextUtils.equals("2", staffItem.filedtype)
                || TextUtils.equals("3", staffItem.filedtype)) {
            indicatorView.setVisibility(View.VISIBLE);
        }
        itemContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.equals("2", staffItem.filedtype)) {
                    AppController appController = new AppController(
                            ContactDetailActivity.this);
                    // Type "2" opens by mobilehtml and baseId through openApp, while type "3" uses
                    // openAppByUrlOrId with the same two values.
                    appController.openApp(staffItem.mobilehtml, staffItem.baseId);
                } else if (TextUtils.equals("3", staffItem.filedtype)) {
                    AppController appController = new AppController(
                            ContactDetailActivity.this);
                    appController.openAppByUrlOrId(staffItem.mobilehtml, staffItem.baseId);
                }
            }
        });
        return v;
    }

    private void loadCircleImage(CircleImageItem ci, ImageView im) {
        // The image URL is AppConfig.headUrlPrefix followed by the item's imagePath, with
        // ImageUrls.AVATAR_PREFIX plus the same path as the second string and defaultpic as the
        // fallback drawable.
        ImageLoader.display(this,AppConfig.headUrlPrefix + ci.imagePath,ImageUrls.AVATAR_PREFIX + ci.imagePath,R.drawable.defaultpic,im);
    }

    /**
     * Runs every UI update that starts in a worker thread or loader callback. The activity is held
     * through a WeakReference, and some cases go through that reference while others use the
     * enclosing instance's fields directly.
     */
    private class ContactDetailHandler extends Handler {
        WeakReference<ContactDetailActivity> activityRef;

        ContactDetailHandler(ContactDetailActivity activity) {
            activityRef = new WeakReference<ContactDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactDetailActivity activity = activityRef.get();
            switch (msg.what) {
                case MSG_HEAD_LOADED:
                    if (memberData != null && memberData.mobile != null) {
                        headImage.setMobile(memberData.mobile);

                    }
                    break;
                // Shows up to three image slots to match the list size. A null list hides all
                // three, and an empty list also hides them. With more than three items the size
                // checks leave visibility as it was, and the loop fills only indices 0 to 2; null
                // items leave their slot unloaded.
                case MSG_FC_ITEMS: {
                    ArrayList<CircleImageItem> circleItemList = (ArrayList<CircleImageItem>) msg.obj;
                    if (circleItemList != null) {
                        if (circleItemList.size() == 0) {
                            fcItem1.setVisibility(View.GONE);
                            fcItem2.setVisibility(View.GONE);
                            fcItem3.setVisibility(View.GONE);
                        } else if (circleItemList.size() == 1) {
                            fcItem1.setVisibility(View.VISIBLE);
                            fcItem2.setVisibility(View.GONE);
                            fcItem3.setVisibility(View.GONE);
                        } else if (circleItemList.size() == 2) {
                            fcItem1.setVisibility(View.VISIBLE);
                            fcItem2.setVisibility(View.VISIBLE);
                            fcItem3.setVisibility(View.GONE);
                        } else if (circleItemList.size() == 3) {
                            fcItem1.setVisibility(View.VISIBLE);
                            fcItem2.setVisibility(View.VISIBLE);
                            fcItem3.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < circleItemList.size(); i++) {
                            CircleImageItem ci = circleItemList.get(i);
                            if (ci != null) {
                                if (i == 0) {
                                    loadCircleImage(ci, fcItem1);
                                } else if (i == 1) {
                                    loadCircleImage(ci, fcItem2);
                                } else if (i == 2) {
                                    loadCircleImage(ci, fcItem3);
                                }
                            }
                        }
                    } else {
                        fcItem1.setVisibility(View.GONE);
                        fcItem2.setVisibility(View.GONE);
                        fcItem3.setVisibility(View.GONE);
                    }
                }
                break;
                case MSG_STAFF_INFO:
                    activity.showStaffInfo((StaffInfo) msg.obj);
                    break;
                case MSG_CHAT_BUTTON: {
                    // The invite type labels the button "invite" and shows the SMS icon and invite
                    // text. The chat type hides the row when staff info reports Im == 0 and
                    // otherwise labels it "chat"; any other type changes nothing.
                    if (ChatTypeHelper.TYPE_INVITE.equals(activity.chatType)) {
                        activity.chatOrInviteText.setText(R.string.invite);
                        activity.chatOrInviteText.setClickable(true);
                        activity.sendMsgIcon.setVisibility(View.VISIBLE);
                        activity.inviteText.setVisibility(View.VISIBLE);
                    } else if (ChatTypeHelper.TYPE_CHAT.equals(activity.chatType)) {
                        if (activity.staffInfo != null && activity.staffInfo.Im == 0) {
                            activity.chatOrInviteLayout.setVisibility(View.GONE);
                            activity.sendMsgIcon.setVisibility(View.GONE);
                            activity.inviteText.setVisibility(View.GONE);
                        } else {
                            if (ChatTypeHelper.TYPE_CHAT.equals(activity.chatType)) {
                                activity.chatOrInviteText.setText(R.string.chat);
                                activity.chatOrInviteText.setClickable(true);
                                activity.sendMsgIcon.setVisibility(View.GONE);
                                activity.inviteText.setVisibility(View.GONE);
                                // For chat contacts with the scan option on, the title's right
                                // image is switched to the scan icon.
                                if (AppConfig.enableScanButton) {
                                    activity.titleView.setRightImg(R.drawable.ic_scan);
                                }
                            }
                        }
                    }
                }
                break;
                case MSG_EMP_BADGE:
                    // Stores the URL the badge row will open and reveals the row with its slip.
                    empBadgeUrl = (String) msg.obj;
                    empBadgeLayout.setVisibility(View.VISIBLE);
                    empBadgeSlip.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

    }

    /**
     * Always makes the icon visible. The top-contact state selects the cancel or add drawable, and
     * the remark edit icon is shown only in the top-contact state, since editing a remark needs a
     * stored entry.
     */
    private void updateAddContactState(boolean isTopContact) {
        addTopContactIcon.setVisibility(View.VISIBLE);
        if (isTopContact) {
            addTopContactIcon.setImageResource(R.drawable.contact_cancel);
            remarkEditIcon.setVisibility(View.VISIBLE);
        } else {
            addTopContactIcon.setImageResource(R.drawable.contact_add);
            remarkEditIcon.setVisibility(View.GONE);
        }
    }
}
