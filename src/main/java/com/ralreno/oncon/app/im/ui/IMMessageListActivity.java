/*
 * Runs a one-to-one chat screen. onCreate reads the target id and launch options from the starting
 * intent, then finds or creates the session and wires up the input bar, list view and adapter.
 * Depending on the launch mode, it may send shared content right away. Listener callbacks may
 * arrive on any thread: they queue new messages in pendingMessages or patch entries in place, and
 * then only set a dirty flag. A self-reposting runnable checks that flag at most once per interval
 * and posts MSG_REFRESH to the inner handler, which merges the queue into the shared list and
 * redraws. Listeners registered during setup are removed in onDestroy.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ralreno.camera.CaptureResult;
import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.DialogCallback;
import com.ralreno.core.util.DialogUtil;
import com.ralreno.core.util.FileUriUtil;
import com.ralreno.core.util.GalleryUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtil;
import com.ralreno.core.util.VideoUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ImageFilterActivity;
import com.ralreno.oncon.activity.SpeakImageActivity;
import com.ralreno.oncon.activity.fc.selectimage.SelectImageCache;
import com.ralreno.oncon.activity.fc.selectimage.SelectImageData;
import com.ralreno.oncon.activity.publicaccount.widget.RoundHeadImageView;
import com.ralreno.oncon.adapter.GridViewFaceAdapter;
import com.ralreno.oncon.app.conf.ConfHelper;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.ChatSession;
import com.ralreno.oncon.app.im.data.ChatTypeHelper;
import com.ralreno.oncon.app.im.data.DraftManager;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.app.im.data.ImDbManager;
import com.ralreno.oncon.app.im.data.ShareManager;
import com.ralreno.oncon.app.im.data.UnreadManager;
import com.ralreno.oncon.app.im.ui.common.IMMessageIncallStatusBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageListAdapter;
import com.ralreno.oncon.app.im.ui.common.IMMessageListView;
import com.ralreno.oncon.app.im.ui.common.IMMessageMsgPop;
import com.ralreno.oncon.app.im.ui.common.InputBarTouchListener;
import com.ralreno.oncon.app.im.util.CameraUtil;
import com.ralreno.oncon.app.im.util.PhoneNumberFormatter;
import com.ralreno.oncon.app.luckypacket.PacketPoolPopView;
import com.ralreno.oncon.app.sip.ui.SipCallManager;
import com.ralreno.oncon.app.sip.util.LinphoneUtil;
import com.ralreno.oncon.application.LoginHelper;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.ImageTextViewData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.NickNameBean;
import com.ralreno.oncon.data.PersonEnterInfoData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.LoadingDialog;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

import unnamed.AccountSession;
import unnamed.AccountSyncListener;
import unnamed.ApiResponse;
import unnamed.BaseRequest;
import unnamed.AttendTask;
import unnamed.ChatLauncher;
import unnamed.ChatMessage;
import unnamed.ChatMessage.MessageDirection;
import unnamed.ChatMessage.MessageKind;
import unnamed.ChatMessage.MessageStatus;
import unnamed.GroupDetailCache;
import unnamed.CrmHelper;
import unnamed.ImageCompressor;
import unnamed.MessageListener;
import unnamed.MessageSender;
import unnamed.MessageStatusListener;
import unnamed.MessageStore;
import unnamed.NetworkUtil;
import unnamed.PublicAccountApi;
import unnamed.PublicAccountListener;
import unnamed.SelectedImageHolder;
import unnamed.StoragePath;
import unnamed.WebViewLoader;

/**
 * 消息列表界面
 */
public class IMMessageListActivity extends BaseActivity implements MessageListener, MessageStatusListener,
        ImDataManager.ReloadListener, HeadBitmapData.LoadHeadBitmapCallback, AccountSyncListener,
        PublicAccountListener, MessageActionListener, MultiSelectListener {

    /**
     * Replaced in onCreate by the "data" extra and then normalized. After that, it is the key for
     * the session, draft, unread, sender and public-account lookups, and for filtering every
     * callback.
     */
    private String chatId = "";
    /**
     * The same list object is given to the list view and the adapter, so any change here is what
     * the screen shows after the next redraw. Single calls on this synchronized wrapper are
     * locked, but an iteration needs synchronized(messageList), as in mergePendingMessages and
     * onMessagesSynced.
     */
    private List<ChatMessage> messageList = Collections.synchronizedList(new ArrayList<ChatMessage>(new HashSet<ChatMessage>()));
    private IMMessageInputBar inputBar;

    private IMMessageListView messageListView;
    /**
     * Created in initMessageList. Its selected map holds the messages picked in multi-select mode,
     * and both forward and delete read it.
     */
    public IMMessageListAdapter messageAdapter;
    private IMMessageMsgPop newMsgPop;
    /**
     * Sender bound to chatId. It is obtained in onCreate before the launch-mode branch, which
     * sends through it.
     */
    private MessageSender sendController;

    private RelativeLayout publicAccountLayout;
    private RoundHeadImageView publicAccountHead;
    private TextView publicAccountText;

    private String chatName = "";
    /**
     * Only ever set to P2P in this class, so the P2P ordinal check in onCreate always passes.
     */
    private ChatSession.ChatType chatType;
    private GroupDetailCache personDataManager;
    private ChatSession chatSession;

    private String enterName = "";
    private String entrance = "";

    private TitleView titleView;

    /**
     * Built during field initialisation on the main thread, so the no-argument Handler constructor
     * binds it to the main Looper. Background threads post here to get work done on the UI thread.
     */
    public MessageHandler handler = new MessageHandler();

    private SipCallManager sipController;
    private WebViewLoader publicAccountController;
    private PublicAccountData publicAccount;
    private LoadingDialog progressDialog;
    private BroadcastReceiver timezoneReceiver;
    /**
     * True while the multi-select bar replaces the input bar. It is set in showMultiSelectBar and
     * cleared on each of the three exit paths: delete, back key and forward result.
     */
    private boolean multiSelectMode = false;
    private LinearLayout multiSelectBar;
    private TextView forwardButton;
    private TextView deleteButton;
    /**
     * Payload for launch modes 10 and 20: forwarded content for mode 10, an image file path for
     * mode 20. It is read only in onCreate and cleared in onPause.
     */
    private String parsedMsg = "";
    private String shareContent = "";
    private String filePath = "";
    private String videoPath;
    private String videoAlbum;
    private ArrayList<String> sharePictures;
    private String mimeType = "";
    private IMMessageIncallStatusBar incallStatusBar;
    /**
     * Taken from "mLaunchMode" and used to choose which share onCreate sends. Modes 10, 13, 16 and
     * 18 also make the first MSG_ADD show the share dialog, after which the value is reset to 0 so
     * the dialog shows once.
     */
    private int launchMode = 0;

	/**
	 * The what-code the Linphone call listener posts, so that updateCallStatus runs on the main
	 * thread.
	 */
	private static final int CALL_STATE_WHAT = 4001;

	CoreListenerStub callListener;

    /**
     * What-codes handled by MessageHandler.
     */
    private static final int MSG_LIST_RELOAD = 299;
    private static final int MSG_ADD = 300;

    private static final int MSG_REFRESH = 301;


    private static final int MSG_TOAST = 302;

    private static final int MSG_CLEAR_INPUT = 310;

    private static final int MSG_HIDE_PUBLIC_BAR = 311;
    private static final int MSG_DISMISS_PROGRESS = 312;
    private static final int MSG_ATTEND_TOAST = 313;

    private static final int MSG_SET_TITLE = 314;
    /**
     * Same string as the platform's Intent.ACTION_TIMEZONE_CHANGED broadcast.
     */
    public static final String TIMEZONE_ACTION = "android.intent.action.TIMEZONE_CHANGED";
    /**
     * Read from the "IsSecretChat" extra. It changes the title style, hides the title buttons,
     * sets the secure window flag, and is passed to the input bar, list view and adapter.
     */
    private boolean isSecretChat = false;
    private PacketPoolPopView packetPoolPop;
    /**
     * Messages that arrive between redraws wait here, so the list the adapter reads changes only
     * inside MSG_REFRESH on the main thread.
     */
    private List<ChatMessage> pendingMessages = Collections.synchronizedList(new ArrayList<ChatMessage>());
    /**
     * Dirty flag for the refresh loop. It is atomic because it is set from callback threads and
     * read and cleared on the main thread.
     */
    private AtomicBoolean refreshPending = new AtomicBoolean(false);

    /**
     * Serves both as the loop's tick period and as the minimum gap between two refreshes. It is
     * static, so it is shared by every instance.
     */
    private static int refreshIntervalMs = 1000;
    /**
     * Time of the last refresh. It is also moved forward on idle ticks, so the gap is measured
     * from the last tick that found nothing to do.
     */
    private long lastRefreshTime = System.currentTimeMillis();
    Handler uiHandler = new Handler();
    /**
     * Throttled refresh loop, started in initMessageList and stopped in onDestroy. Example: the
     * last refresh is at t=0 and a status change sets the flag at t=0.3 s. The tick at about t=1.0
     * s sees a gap of at least 1000 ms, so it clears the flag and posts one MSG_REFRESH. Any
     * number of updates inside that second cost one redraw. If a gap falls just short, the refresh
     * waits one more tick.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Reposted before any check, so an early return while busy, or an exception, does
                // not end the loop.
                uiHandler.postDelayed(this, refreshIntervalMs);
                // While the adapter reports busy, the flag stays set and is looked at again on the
                // next tick.
                if(messageAdapter.isBusy()) return;

                if (refreshPending.get()) {
                    if (System.currentTimeMillis() - lastRefreshTime >= refreshIntervalMs) {
                        lastRefreshTime = System.currentTimeMillis();
                        // Cleared before posting, so a change that lands during the merge sets the
                        // flag again and gets its own refresh.
                        refreshPending.set(false);
                        handler.sendEmptyMessage(MSG_REFRESH);
                    }
                } else {
                    lastRefreshTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
            }
        }
    };
    View contentLayout;

    /**
     * Dispatches the title buttons, the follow button and the two multi-select actions. Everything
     * after super.onClick is chosen by view id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.common_title_TV_left) {
            onBackPressed();


        } else if (i == R.id.common_title_TV_right) {
            // Public-account ids open the account's info page. Any other id opens the one-to-one
            // settings screen with the id in the "onconid" extra.
            if (StringUtil.isPublicAccount(chatId)) {
                publicAccountController.openAccountInfo(chatId);
            } else {
                Intent enter = new Intent(this, IMP2PSettingActivity.class);
                enter.putExtra("onconid", chatId);
                startActivity(enter);
            }
        } else if (i == R.id.public_account_tv) {
            // Following needs the network. Without it, only the timeout toast is shown.
            if (NetworkUtil.isNetworkAvailable(this))
                followPublicAccount(chatId);
            else
                toastToMessage(R.string.networktimeout);

        } else if (i == R.id.txt_forward) {
            // Forwarding needs at least one selected message. The whole selected map goes to the
            // contact picker with launch 25, and request code 11223 makes onActivityResult leave
            // multi-select mode afterwards.
            if (messageAdapter.getSelectedMap().size() > 0) {
                // 转发
                boolean hasSpecialMessage = messageAdapter.hasSpecialMessage();
                // If the selection contains special messages, a confirmation is asked first. The
                // intent built after confirmation is the same as the direct branch below.
                if (hasSpecialMessage) {
                    DialogUtil.showDialog(IMMessageListActivity.this, R.string.special_msg_tip, R.string.dialog_bak, R.string.ok,
                            false, new DialogCallback() {
                                @Override
                                public void onNegative() {

                                }

                                @Override
                                public void onPositive() {
                                    Intent msgMore2Forward = new Intent(IMMessageListActivity.this, ContactMsgCenterActivity2.class);
                                    msgMore2Forward.putExtra("launch", 25);
                                    msgMore2Forward.putExtra("SelectDataMap",
                                            messageAdapter.getSelectedMap());
                                    msgMore2Forward.putExtra("fromWhere", AppConfig.FROM_CHAT);
                                    startActivityForResult(msgMore2Forward, 11223);
                                }
                            });
                } else {
                    Intent msgMore2Forward = new Intent(IMMessageListActivity.this, ContactMsgCenterActivity2.class);
                    msgMore2Forward.putExtra("launch", 25);
                    msgMore2Forward.putExtra("SelectDataMap",
                            messageAdapter.getSelectedMap());
                    msgMore2Forward.putExtra("fromWhere", AppConfig.FROM_CHAT);
                    startActivityForResult(msgMore2Forward, 11223);
                }
            } else {
                Toast.makeText(IMMessageListActivity.this, getString(R.string.select_one_above), Toast.LENGTH_SHORT).show();
            }
        } else if (i == R.id.tex_del) {
            // Deletion of every selected message, run only after the user confirms.
            DialogUtil.showDialog(IMMessageListActivity.this, R.string.del_more_tip, R.string.dialog_bak, R.string.ok,
                    false, new DialogCallback() {
                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onPositive() {
                            Iterator iter = messageAdapter.getSelectedMap().entrySet()
                                    .iterator();
                            // Each selected id is deleted on one of up to five pool threads. The
                            // map entry is captured separately for each loop iteration.
                            ExecutorService threadPool = Executors.newFixedThreadPool(5);
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                Runnable runnable = () -> {
                                    try {
                                        ImDataManager.getInstance()
                                                .deleteMessage(chatId, (String) entry.getKey());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                };
                                threadPool.execute(runnable);
                            }
                            // Lets the queued deletions finish but accepts no new ones. The steps
                            // below do not wait for the deletions to complete.
                            threadPool.shutdown();

                            // Leaves multi-select the same way the back key does. -1 is the type
                            // passed whenever the mode is switched off.
                            inputBar.setVisibility(View.VISIBLE);
                            multiSelectBar.setVisibility(View.GONE);
                            multiSelectMode = false;
                            messageAdapter.setMultiSelectMode(multiSelectMode, -1);
                            messageAdapter.getSelectedMap().clear();
                        }
                    });
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called only for configuration changes the activity handles itself. The input bar's panel
        // is refreshed for the new configuration.
        inputBar.panel.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isSecretChat = getIntent().getBooleanExtra("IsSecretChat", false);

        // The chat type is fixed before anything reads it, including the session creation and
        // inputBar.init below.
        chatType = ChatSession.ChatType.P2P;
        personDataManager = ImDataManager.getInstance().getContactController();
        sipController = new SipCallManager(IMMessageListActivity.this);
        publicAccountController = new WebViewLoader(IMMessageListActivity.this);
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getString(R.string.moreapp_downloading));
        // Registers for public-account sync callbacks under this key. onDestroy removes the same
        // key.
        MyApplication.getInstance().addListener(
                "LISTENER_PUBLIC_ACCOUNT_SYN", this);

        chatId = getIntent().getStringExtra("data");

        // 不能给自己发消息
        if (!AppConfig.allowSelfChat && TextUtils.indexOf(chatId, AccountSession.getInstance().getUsername()) > -1) {
            toastToMessage(R.string.app_im_cannt_send2me);
            finish();
            return;
        }

        // The display source is the "entrance" extra, with "key_contactinfo_name" as a fallback.
        // Whether it ends up empty decides how chatName and enterName are filled below.
        entrance = getIntent().getStringExtra("entrance");
        if (TextUtils.isEmpty(entrance)) {
            entrance = getIntent().getStringExtra("key_contactinfo_name");
        }
        parsedMsg = getIntent().getStringExtra("parseMsg");
        shareContent = getIntent().getStringExtra("shareContent");
        filePath = getIntent().getStringExtra("filePath");
        videoPath = getIntent().getStringExtra("videoPath");
        videoAlbum = getIntent().getStringExtra("videoAlbum");
        // Used only by launch mode 23, for an "image/" mime type.
        sharePictures = (ArrayList<String>) getIntent().getSerializableExtra(
                "sharePic");
        mimeType = getIntent().getStringExtra("mimeType");
        launchMode = getIntent().getIntExtra("mLaunchMode", 0);

        // Normalised after the self-chat check and before every lookup below, so the session map,
        // drafts and senders all see the normalised id.
        chatId = PhoneNumberFormatter.normalize(chatId);

        // An existing session is reused from the shared map. Otherwise one is created with an
        // empty message list and stored, so other parts of the app see it. At that point chatName
        // is still "", because the name is resolved only after this step.
        chatSession = ImDataManager.getInstance().getSessionMap().get(chatId);
        if (StringUtil.isPublicAccount(chatId)) {
            publicAccount = publicAccountController.getPublicAccount(chatId);
        }

        if (chatSession == null) {
            chatSession = new ChatSession(chatId, chatName, new ArrayList<ChatMessage>(), chatType);
            ImDataManager.getInstance().putSession(chatId, chatSession);
        }
        // With an entrance value, both names come from NickNameBean. Otherwise they come from the
        // contact's enter info, and the name falls back to its name field when getName() is empty
        // or just repeats the id.
        if (!TextUtils.isEmpty(entrance)) {
            chatName = NickNameBean.getName(entrance);
            enterName = NickNameBean.getEnterByName(entrance);
        } else {
            PersonEnterInfoData personEnter = personDataManager.getEnterInfo(chatId);
            enterName = personEnter.getEnterName4IM();
            chatName = personEnter.getName();
            if (StringUtil.isNull(chatName) || chatId.equals(chatName))
                chatName = personEnter.name;
        }

        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.app_im_message);
        contentLayout = findViewById(R.id.contentLayout);

        publicAccountLayout = findViewById(R.id.im_message_publicaccount_rl);
        publicAccountHead = findViewById(R.id.mng_publicacc_IV_headpic);
        publicAccountText = findViewById(R.id.public_account_tv);
        inputBar = findViewById(R.id.im_message__input_layout);
        multiSelectBar = findViewById(R.id.copymorelayout);
        forwardButton = findViewById(R.id.txt_forward);
        deleteButton = findViewById(R.id.tex_del);


        inputBar.setContentView(contentLayout);
        inputBar.setPublicAccountController(publicAccountController);
        inputBar.setSIPController(sipController);

        // Mode 11 differs only in passing true as the fifth argument of init.
        if (11 == launchMode) {
            inputBar.init(chatType, chatId, chatName, messageList, true, isSecretChat);
        } else {
            inputBar.init(chatType, chatId, chatName, messageList, false, isSecretChat);
        }

        inputBar.setFaceGroupLister(new GridViewFaceAdapter.FaceGroupListener() {

            @Override
            public void onFaceGroupChanged() {
            }
        });

        // The list view gets the input bar and the new-message pop before initMessageList loads
        // data into it.
        messageListView = findViewById(R.id.im_message__list);
        inputBar.setListView(messageListView);
        newMsgPop = findViewById(R.id.im_message_new_msg_pop);
        messageListView.setNewMsgPop(newMsgPop);

        // The unread count passed by the caller, defaulting to 0.
        messageListView.setUnreadMsgCount(getIntent()
                .getIntExtra("unreadMsgCount", 0));
        // initMessageList creates the adapter and starts the refresh loop. setListeners then hooks
        // up the buttons, call listener and reload listener, which rely on the views found above.
        initMessageList();
        setListeners();

        titleView = findViewById(R.id.title);
        setTitleText(chatName);
        // The subtitle row, with its own colour and pixel size, is shown only when enterName is
        // non-empty, and the title layout is switched to vertical for it.
        if (!TextUtils.isEmpty(enterName)) {
            titleView.titleLayout.setOrientation(LinearLayout.VERTICAL);
            titleView.subtitleView.setVisibility(View.VISIBLE);
            titleView.subtitleView.setTextColor(getResources().getColor(R.color.app_im_message_name_enter));
            titleView.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.app_im_message_name_enter));
            setSubtitleText(enterName);
        }
        // 处理私密消息
        if (isSecretChat) {
            // Secret chats hide both title-bar right controls. FLAG_SECURE keeps the window out of
            // screenshots and screen recordings.
            titleView.rightButton.setVisibility(View.GONE);
            titleView.rightImageView.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The sender must exist before the launch-mode branch below, which sends through it.
        sendController = ImDbManager.getInstance().getSenderFactory().getSender(chatId);
        // Registers as status and message listener. onDestroy removes both registrations.
        ImDbManager.getInstance().getListenerManager().addStatusListener(this);
        ImDbManager.getInstance().getListenerManager().addMessageListener(this);
        if (ChatSession.ChatType.P2P.ordinal() == chatType.ordinal()) {
            // headBitmapLoaded is the callback. When a bitmap arrives, it only marks the list
            // dirty so the avatar is redrawn.
            HeadBitmapData.getInstance().loadAndCallbackWhenUpd(chatId,
                    HeadBitmapData.CHECK_timestamp.interval, this);

            if (!StringUtil.isPublicAccount(chatId)) {
                // Chat-type query, run for non-public-account ids only.
                new ChatTypeHelper(this,
                        AccountSession.getInstance().getUsername()).query(chatId);
            }
        }

        initHooks();


        // Sends what the caller shared. Mode 10 forwards parsedMsg as the kind given by
        // "contentType". 13 sends news, 16 a contact card, 18 an article, 20 an image at
        // parsedMsg, and 23 externally shared content. Modes 10 and 20 complete the share here.
        // 13, 16 and 18 complete it on their worker thread, and 23 completes it inside
        // sendSharedContent.
        if (10 == launchMode) {
            // 分享转发到会话界面
            if (!StringUtil.isNull(parsedMsg)) {
                // The forwarded message travels as the MSG_ADD object and is appended straight to
                // messageList. The handler runs it only after onCreate returns, so the list view
                // exists by then.
                handler.obtainMessage(MSG_ADD, sendTransmitMessage(parsedMsg, chatId)).sendToTarget();
            } else {
                toastToMessage(R.string.message_transmit_fail);
            }
            ShareManager.getInstance().complete();
        } else if (13 == launchMode) {
            sendNewsShare();
        } else if (16 == launchMode) {
            sendContactCard();
        } else if (18 == launchMode) {
            sendShareArticle();
        } else if (20 == launchMode) {
            if (!StringUtil.isNull(parsedMsg)) {
                File file = new File(parsedMsg);
                // If the file is missing, nothing is sent and no toast is shown, but the share is
                // still marked complete.
                if (file.exists()) {
                    sendController.sendImage(parsedMsg, false);
                }
            } else {
                toastToMessage(R.string.message_transmit_fail);
            }
            ShareManager.getInstance().complete();
        } else if (23 == launchMode) { // 接收外部分享
            sendSharedContent();
        }

        registerTimezoneReceiver();

        // The call bar must be found before updateCallStatus reads it on the next line.
        incallStatusBar = findViewById(R.id.incallstatusbar);

        updateCallStatus();

        // When the chat id maps to a member, that member's data is loaded by enter code and
        // employee id.
        MemberData member = ChatLauncher.findMember(chatId);
        if (member != null) {
            CrmHelper crmHlpr = new CrmHelper(this);
            crmHlpr.loadMember(member.enter_code,
                    member.empid);
        }

        packetPoolPop = findViewById(R.id.im_message_packetpool_pop);

        // Opening from a search or a link can pass a message id. The list view scrolls to it.
        if (getIntent().hasExtra("Key_selected_msg_id")) {
            String msgId = getIntent().getStringExtra("Key_selected_msg_id");
            Log.d("msgId:" + msgId);
            messageListView.scrollToMessage(msgId);
        }
    }

    /**
     * Shows or hides the call bar from the first Linphone call only. Nothing is done when SIP is
     * disabled. The bar is hidden when the core throws or there are no calls. For an incoming
     * call, or an outgoing call to a number ConfHelper does not treat as a conference, the bar is
     * hidden in the Idle state and shown otherwise. An outgoing conference call leaves the bar as
     * it was.
     */
    private void updateCallStatus() {
        if(!AppConfig.SIP_ENABLED){
            return;
        }

        try{
            LinphoneUtil.getCore();
        }catch (Exception e){
            incallStatusBar.hide();
            return;
        }
        if (LinphoneUtil.getCallsCount() == 0) {
            incallStatusBar.hide();
            return;
        }
        Call call = LinphoneUtil.getCore().getCalls()[0];
        String name = call.getCallLog().getToAddress().getUsername();
        Call.State state = call.getState();
        // Directions are compared by their string form rather than by reference.
        if (Call.Dir.Incoming.toString().equals(call.getDir().toString()) || (Call.Dir.Outgoing.toString().equals(call.getDir().toString())
                && !ConfHelper.isConfNumber(name))) {
            if (state == Call.State.Idle) {
                incallStatusBar.hide();
            } else {
                incallStatusBar.show();
            }
        }
    }

    /**
     * The "contentType" extra is a MessageKind ordinal, and the default 0 selects the first kind.
     * An ordinal at or beyond the number of kinds throws ArrayIndexOutOfBoundsException.
     */
    private ChatMessage sendTransmitMessage(String content, String toChatId) {
        int typeOrdinal = getIntent().getIntExtra("contentType", 0);
        MessageKind kind = MessageKind.values()[typeOrdinal];
        return sendController.forwardMessage(content, toChatId, kind);
    }

    /**
     * Sends on a worker thread behind a non-cancelable progress dialog: the news card first, then
     * the optional share_text. MSG_ADD carries no object, so the handler only shows the share
     * dialog and redraws. The dialog is hidden on the UI thread.
     */
    private void sendNewsShare() {
        showProgressDialog(R.string.sending, false);
        new Thread() {
            public void run() {
                sendController.sendNews(getIntent().getStringExtra("title"), getIntent().getStringExtra("brief"),
                        getIntent().getStringExtra("image_url"), getIntent().getStringExtra("detail_url"),
                        getIntent().getStringExtra("pub_account"), getIntent().getStringExtra("author"));

                if (!TextUtils.isEmpty(getIntent().getStringExtra("share_text"))) {
                    sendController.sendText(getIntent().getStringExtra("share_text"));
                }

                ShareManager.getInstance().complete();
                handler.sendEmptyMessage(MSG_ADD);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
            }
        }.start();
    }

    /**
     * Same flow as sendNewsShare, but the optional share_text goes out before the article, and two
     * of the article's fields are passed as empty strings.
     */
    private void sendShareArticle() {
        showProgressDialog(R.string.sending, false);
        new Thread() {
            public void run() {

                if (!TextUtils
                        .isEmpty(getIntent().getStringExtra("share_text"))) {
                    sendController.sendText(getIntent().getStringExtra("share_text"));
                }

                sendController.sendArticle(ChatMessage.ShareTarget.FRIEND,
                        getIntent().getStringExtra("title"),
                        getIntent().getStringExtra("brief"),
                        getIntent().getStringExtra("detail_url"),
                        getIntent().getStringExtra("image_url"), "", "", getIntent().getStringExtra("pub_account"));


                ShareManager.getInstance().complete();
                handler.sendEmptyMessage(MSG_ADD);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
            }
        }.start();
    }

    /**
     * Sends the card built from the "id" and "name" extras, then follows the same completion steps
     * as the other share senders.
     */
    private void sendContactCard() {
        showProgressDialog(R.string.sending, false);
        new Thread() {
            public void run() {
                sendController.sendCard(getIntent().getStringExtra("id"), getIntent().getStringExtra("name"));

                ShareManager.getInstance().complete();
                handler.sendEmptyMessage(MSG_ADD);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
            }
        }.start();
    }

    /**
     * Runs on the main thread from onCreate. Checks happen in order: an "image/" mime type sends
     * every picture, using one "original_isSelected" flag for all of them. A "video/" mime type
     * needs both a path and an album, and the album is passed first. Any other content is sent as
     * a file when filePath is set. Each empty case only toasts, and the share is marked complete
     * either way.
     */
    private void sendSharedContent() {
        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/")) {// 图片批量发送
            if (sharePictures != null && sharePictures.size() > 0) {
                for (String imgPath : sharePictures) {
                    sendController.sendImage(imgPath, getIntent().getBooleanExtra("original_isSelected", false));
                }
            } else {
                toastToMessage(R.string.sharecontent_not_empty);
            }
        } else if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/")) {
            if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(videoAlbum)) {
                sendController.sendVideo(videoAlbum, videoPath);
            } else {
                toastToMessage(R.string.sharecontent_not_empty);
            }
        } else if (!StringUtil.isNull(filePath)) {
            sendController.sendFile(filePath);
        } else {
            toastToMessage(R.string.sharecontent_not_empty);
        }
        ShareManager.getInstance().complete();
    }

    @Override
    protected void onDestroy() {
        // The polling loop is stopped first, so no tick can post MSG_REFRESH while the adapter and
        // list are being released below.
        uiHandler.removeCallbacks(refreshRunnable);
        try {
            // chatSession is null only when onCreate finished early.
            int unreadMsgCount = null == chatSession ? 0 : chatSession.unreadCount.get();
            if (unreadMsgCount > 0) {
                // Messages still unread when the screen closes are marked read.
                UnreadManager.getInstance().markRead(chatSession);
            }

            ImDbManager.getInstance().getListenerManager().removeStatusListener(this);
            ImDbManager.getInstance().getListenerManager().removeMessageListener(this);
            ImDataManager.getInstance().removeReloadListener(this);
            if (messageListView != null)
                messageListView.release();
            MyApplication.getInstance().removeListener(
                    "LISTENER_PUBLIC_ACCOUNT_SYN", this);
            // The receiver is null when onCreate finished early.
            if (timezoneReceiver != null)
                unregisterReceiver(timezoneReceiver);
            // The list is cleared in place. The adapter and list view hold the same object, so
            // they see it empty too.
            if (messageList != null) {
                messageList.clear();
            }
            if (publicAccountController != null)
                publicAccountController.release();
            MyApplication.getInstance().removeListener(
                    "LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG", this);
			if (callListener != null) {
				LinphoneUtil.removeListener(callListener);
			}
            if (packetPoolPop != null)
                packetPoolPop.release();
            if (inputBar != null)
                inputBar.release();
            if (messageAdapter != null) {
                messageAdapter.release();
            }
        } catch (Exception e) {
            Log.logException(e);
        }
        super.onDestroy();
    }

    /**
     * The back key first leaves multi-select mode. Otherwise the input bar may consume it, for
     * example to close a panel, before the screen is left. Returning true for back means the
     * default handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inputBar.getVisibility() == View.GONE && multiSelectBar.getVisibility() == View.VISIBLE) {
                inputBar.setVisibility(View.VISIBLE);
                multiSelectBar.setVisibility(View.GONE);
                multiSelectMode = false;
                messageAdapter.setMultiSelectMode(multiSelectMode, -1);
                messageAdapter.getSelectedMap().clear();
            } else if (!inputBar.handleBack()) {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does not call super. It returns to the conference screen when opened from one, otherwise
     * starts the home intent, and then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        if (getIntent().getBooleanExtra("from_conf", false)) {
            ConfHelper.backToConf(getBaseContext());
        } else {
            startActivity(LoginHelper.getHomeIntent(this));
        }
        finish();
    }

    @Override
    protected void onPause() {
        // The one-off share payload is cleared so it cannot be reused.
        parsedMsg = "";
        // Leaving the chat is recorded and the current input is stored as the draft. onResume
        // restores both.
        UnreadManager.getInstance().leaveChat(chatId);
        DraftManager.getInstance().saveDraft(chatId, inputBar.getText());
        // Audio playback is stopped, and failures are ignored so the pause continues.
        if (null != messageAdapter.audioPlayer) {
            try {
                messageAdapter.audioPlayer.stop();
            } catch (Exception e) {
            }
        }
        inputBar.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Entering the chat is recorded before the unread counts are read.
        UnreadManager.getInstance().enterChat(chatId);

        // 置已读
        int unreadMsgCount = chatSession.unreadCount.get();
        int unreadP2PMsgCount = UnreadManager.getInstance().getUnreadP2PCount();
        if (unreadMsgCount > 0) {
            UnreadManager.getInstance().markRead(chatSession);
        }
        if (unreadMsgCount > 0 || unreadP2PMsgCount > 0) {
            UnreadManager.getInstance().sendReadReport(chatSession);
        }

        // A saved draft is put back into the input. The next statement moves the cursor to the end
        // of the text in either case.
        String draftMsg = DraftManager.getInstance().getDraft(chatId);
        if (!TextUtils.isEmpty(draftMsg)) {
            inputBar.setText(draftMsg);
            inputBar.onDraftRestored();
        }
        // 光标置于输入框的尾部
        inputBar.setTextSelection(inputBar.getText()
                .length());
        inputBar.onResume();

        // Follow bar visibility. Non-public ids hide it. An empty or "1" attend state shows it
        // only when no account is cached. Any other state shows it. Example: the state is "1" and
        // publicAccount is set, so the bar is hidden. If the state is "0", it is shown whatever is
        // cached.
        if (StringUtil.isPublicAccount(chatId)) {// 判断是不是公众号。
            String isAttend = publicAccountController.getDao()
                    .getAttendState(chatId);
            if (StringUtil.isNull(isAttend) || "1".equals(isAttend)) {
                if (publicAccount == null) {
                    publicAccountLayout.setVisibility(View.VISIBLE);

                } else {
                    publicAccountLayout.setVisibility(View.GONE);
                }
            } else {
                publicAccountLayout.setVisibility(View.VISIBLE);
            }
        } else {
            publicAccountLayout.setVisibility(View.GONE);
        }
        if (AppConfig.LUCKY_PACKET_ENABLED) {
            packetPoolPop.load(ChatSession.ChatType.P2P, chatId);
        }
        // The title's mute icon is updated on every resume to follow the current mute setting.
        if (ImDataManager.getInstance().isMessageMuted(chatId)) {
            MuteIconHelper.show(titleView);
        } else {
            MuteIconHelper.hide(titleView);
        }

        super.onResume();
    }

    /**
     * Runs on the main thread from MSG_REFRESH. It snapshots the queue and unions it with the list
     * in a HashSet, so duplicates judged by ChatMessage's equals and hashCode collapse. Example:
     * list [X, A] plus pending [A, B] gives three entries. The list then takes the set's iteration
     * order, not arrival order. Only the snapshot is removed from the queue, so messages queued
     * during the merge wait for the next one.
     */
    private synchronized void mergePendingMessages() {
        List<ChatMessage> copyOfPending = new ArrayList<>();
        copyOfPending.addAll(pendingMessages);
        Set<ChatMessage> mergedSet = new HashSet<>();
        mergedSet.addAll(messageList);
        mergedSet.addAll(copyOfPending);
        synchronized (messageList) {
            messageList.clear();
            messageList.addAll(mergedSet);
        }
        pendingMessages.removeAll(copyOfPending);
    }
    /**
     * Only sets the flag, so it can be called from any thread. Many calls between ticks lead to a
     * single redraw.
     */
    private void markListDirty() {
        refreshPending.set(true);
    }
    /**
     * The public-account key is also registered in onCreate. The Linphone listener only posts
     * CALL_STATE_WHAT, which moves the call-bar update onto the main thread. The reload listener
     * leads to refreshMessageList.
     */
    public void setListeners() {
        MyApplication.getInstance().addListener(
                "LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG", this);
        MyApplication.getInstance().addListener(
                "LISTENER_PUBLIC_ACCOUNT_SYN", this);
        callListener = new CoreListenerStub() {
            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String msg) {
                handler.sendEmptyMessage(CALL_STATE_WHAT);
            }
        };
		LinphoneUtil.addListener(callListener);
        forwardButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        ImDataManager.getInstance().addReloadListener(this);

    }

    /**
     * Secret chats restyle the title text after it is set.
     */
    private void setTitleText(String title) {
        titleView.setTitle(title);
        if (isSecretChat) {
            PhoneNumberFormatter.applySecretStyle(titleView.titleTextView);
        }
    }

    private void setSubtitleText(String subTitle) {
        titleView.subtitleView.setText(subTitle);
        if (isSecretChat) {
            PhoneNumberFormatter.applySecretStyle(titleView.subtitleView);
        }
    }

    /******** 群组&&公众号 **********/
    @Override
    public void onAccountSync(String cmd) {
        try{
            if (chatId.equals(cmd)) { // 信息记录已更新
                markListDirty();
            }
        }catch (Exception e){
        }

    }

    /**
     * For this account, the input is reset through the handler, and the account is loaded if none
     * is cached yet.
     */
    @Override
    public void onAttendStateChanged(String teamId) {
        if (chatId.equals(teamId)) {
            handler.sendEmptyMessage(MSG_CLEAR_INPUT);
            if (publicAccount == null) {
                publicAccount = publicAccountController
                        .getPublicAccount(chatId);
            }
        }
    }

    @Override
    public void onAccountRemoved(String teamId) {
        // The screen closes when its own account is removed.
        if (chatId.equals(teamId)) {
            finish();
        }
    }

    /**
     * Three paths. With no attend state or no stored account, a worker thread fetches the account
     * info and then sets the attend state to "1". With state "1", the follow bar is only hidden.
     * With any other state, AttendTask runs when the network is up. Only a successful response
     * there leads to a toast and hiding the bar.
     */
    public void followPublicAccount(final String publicAccountNumber) {
        String isAttend = publicAccountController.getDao()
                .getAttendState(publicAccountNumber);
        publicAccount = publicAccountController
                .getDao().findAccount(publicAccountNumber);
        if (StringUtil.isNull(isAttend) || publicAccount == null) {
            progressDialog.show();
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            PublicAccountApi api = new PublicAccountApi(
                                    IMMessageListActivity.this);
                            ApiResponse resp = api.getAccountInfo(publicAccountNumber);
                            if (resp.isSuccess()) {
                                // Assigned on the worker thread. The account is stored with
                                // is_attend "1" only after the attend call succeeds.
                                publicAccount = (PublicAccountData) resp
                                        .getData();
                                resp = api.setAttend("1", publicAccountNumber);
                                if (resp.isSuccess()) {
                                    // The progress dialog is dismissed through the handler,
                                    // because this code runs off the main thread.
                                    handler.obtainMessage(
                                            MSG_DISMISS_PROGRESS).sendToTarget();
                                    if (publicAccount != null) {
                                        publicAccount.is_attend = "1";
                                        publicAccountController
                                                .getDao()
                                                .saveAccount(publicAccount);
                                    }
                                    String data = getResources()
                                            .getString(
                                                    R.string.attention_add_suc);
                                    handler.obtainMessage(
                                            MSG_ATTEND_TOAST, data)
                                            .sendToTarget();

                                    handler.obtainMessage(MSG_HIDE_PUBLIC_BAR)
                                            .sendToTarget();

                                } else {
                                    // When setting the attend state fails, the progress dialog
                                    // closes and the failure toast is shown. The follow bar stays
                                    // visible.
                                    handler.obtainMessage(
                                            MSG_DISMISS_PROGRESS).sendToTarget();
                                    String data = getResources().getString(
                                            R.string.attention_add_fail);
                                    handler.obtainMessage(MSG_ATTEND_TOAST,
                                            data).sendToTarget();
                                }
                            } else {
                                handler.obtainMessage(
                                        MSG_DISMISS_PROGRESS).sendToTarget();
                                String data = getResources()
                                        .getString(
                                                R.string.attention_add_fail);
                                handler.obtainMessage(MSG_ATTEND_TOAST, data)
                                        .sendToTarget();
                            }
                        }
                    }).start();
        } else if ("1".equals(isAttend)) {
            handler.obtainMessage(MSG_HIDE_PUBLIC_BAR).sendToTarget();
        } else {
            if (NetworkUtil.isNetworkAvailable(this)) {
                AttendTask loader = new AttendTask(
                        IMMessageListActivity.this,
                        new BaseRequest.LoadCallback() {

                            @Override
                            public void finish(ApiResponse resp) {
                                if (resp.isSuccess()) {
                                    if (publicAccount != null) {
                                        publicAccount.is_attend = "1";
                                        publicAccountController
                                                .getDao()
                                                .saveAccount(publicAccount);
                                    }
                                    String data = getResources()
                                            .getString(
                                                    R.string.attention_add_suc);
                                    handler.obtainMessage(MSG_ATTEND_TOAST,
                                            data).sendToTarget();
                                    handler.obtainMessage(MSG_HIDE_PUBLIC_BAR)
                                            .sendToTarget();
                                }
                            }
                        });
                loader.attend("1", publicAccountNumber);
            } else {
                // Offline, the failure toast is posted and no request is made.
                String data = getResources().getString(
                        R.string.attention_add_fail);
                handler.obtainMessage(MSG_ATTEND_TOAST, data).sendToTarget();
            }
        }
    }

    /******************************/

    @Override
    public void onMessagesLoaded(String targetId, ArrayList<ChatMessage> ms) {
    }

    /**
     * Linear search by id over the shared list. Returns null when nothing matches or when the scan
     * throws, for example on a null id or a list changed during the scan.
     */
    public ChatMessage findMessageById(String messageId) {
        try {
            Iterator<ChatMessage> iter = messageList.iterator();
            while (iter.hasNext()) {
                ChatMessage msg = iter.next();
                if (msg.messageId.equals(messageId)) {
                    return msg;
                }
            }
        } catch (Throwable th) {
            Log.logException(th);
        }
        return null;
    }

    /**
     * Called through the reload listener. It posts MSG_LIST_RELOAD, which refills the whole list
     * instead of merging.
     */
    @Override
    public void refreshMessageList() {
        handler.sendEmptyMessage(MSG_LIST_RELOAD);
    }

    /**
     * Only TYPE_APP_NOTI messages are hidden. A null message counts as shown.
     */
    public boolean shouldShowMessage(ChatMessage msg) {
        boolean shouldShow = true;
        if (msg != null) {
            switch (msg.kind) {
                case TYPE_APP_NOTI:
                    shouldShow = false;
                    break;
                default:
                    break;
            }
        }
        return shouldShow;
    }

    /**
     * The scroll is posted to the UI thread before the message is merged, so it acts on the list
     * as it was. The message is stored through ImDataManager and then queued for the next refresh.
     */
    private void addNewMessage(ChatMessage m) {
        runOnUiThread(() -> messageListView.scrollToBottom());
        ImDataManager.getInstance().addMessage(chatId, m);
        pendingMessages.add(m);
        markListDirty();
    }
    @Override
    public void onMessageUpdated(String targetId, ChatMessage m) {
        // Updates for other chats, or with a null message or id, are ignored.
        if (null != m && null != targetId && targetId.equals(chatId)) {
            // A repeal changes an existing entry in place, copying content and kind, and is not
            // queued. The list is marked dirty even when no entry matches.
            if (m.kind == MessageKind.TYPE_REPEAL) {
                Iterator<ChatMessage> iter = messageList.iterator();
                while (iter.hasNext()) {
                    ChatMessage b = iter.next();
                    if (!m.messageId.equalsIgnoreCase(b.messageId)) continue;
                    b.content = m.content;
                    if (b.kind != m.kind) {
                        b.kind = m.kind;
                    }
                    break;
                }
                markListDirty();
                return;
            }
            // Other updates go to the list view first, then mark the session read. They are queued
            // only if shown.
            messageListView.onNewMessage(targetId, m);
            UnreadManager.getInstance().markRead(chatSession);
            if (shouldShowMessage(m)) {
                pendingMessages.add(m);

                markListDirty();

            }
        }
    }

    @Override
    public void onMessageAction(String action, int index, ChatMessage message) {
        // "Quoted" hands the message and its index to the input bar. "GotoOriginal" scrolls the
        // list to that message's id.
        if ("Quoted".equals(action)) {// 引用消息
            inputBar.quoteMessage(index, message);
        } else if ("GotoOriginal".equals(action)) {
            String msgId = message.messageId;
            Log.d("msgId:" + msgId);
            messageListView.scrollToMessage(msgId);
        }
    }

    @Override
    public void onMessagesSynced(List<ChatMessage> ms) {
        // Each listed message is compared with every synced one by id, ignoring case. Content is
        // overwritten and status goes through updateStatus. Read status only moves forward by
        // ordinal: a local ordinal 1 with a synced ordinal 2 becomes 2, and a synced 0 never
        // lowers it. An exception skips the dirty mark.
        Iterator<ChatMessage> iter = null;
        try {
            synchronized (messageList) {
                iter = messageList.iterator();
                while (iter.hasNext()) {
                    ChatMessage m = iter.next();
                    for (ChatMessage cmpm : ms) {
                        if (cmpm.messageId.equalsIgnoreCase(m.messageId)) {
                            m.content = cmpm.content;
                            PhoneNumberFormatter.updateStatus(m, cmpm.status);
                            if (m.readStatus.ordinal() < cmpm.readStatus.ordinal()) {
                                m.readStatus = cmpm.readStatus;
                            }
                        }
                    }
                }
            }
            markListDirty();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onMessageStatusChanged(ChatMessage m, String t, String status) {
        boolean hasMsgMatch = false;
        try {
            // The message may still be queued and not yet merged. It is patched there so the
            // merged copy carries the new state. No dirty mark is needed, because every add to the
            // queue is followed by markListDirty.
            Iterator<ChatMessage> iter = pendingMessages.iterator();
            while (iter.hasNext()) {
                ChatMessage b = iter.next();
                if (!m.messageId.equalsIgnoreCase(b.messageId)) continue;
                b.content = m.content;
                b.extra = m.extra;
                PhoneNumberFormatter.updateStatus(b, m.status);
                if (b.kind != m.kind) {
                    b.kind = m.kind;
                }
                if (b.readStatus.ordinal() < m.readStatus.ordinal()) {
                    b.readStatus = m.readStatus;
                }
                break;
            }
        } catch (Throwable th) {
        }
        try {
            Iterator<ChatMessage> iterMsg = messageList.iterator();
            while (iterMsg.hasNext()) {
                ChatMessage b = iterMsg.next();
                if (!m.messageId.equalsIgnoreCase(b.messageId)) continue;
                b.content = m.content;
                b.extra = m.extra;
                boolean statusChanged = false;
                statusChanged = PhoneNumberFormatter.updateStatus(b, m.status);
                if (b.kind != m.kind) {
                    b.kind = m.kind;
                    statusChanged = true;
                }
                if (b.readStatus.ordinal() < m.readStatus.ordinal()) {
                    b.readStatus = m.readStatus;
                    statusChanged = true;
                }
                // A redraw is requested only when the status, content type or read state actually
                // changed, or the message told of is the one shown (changed in place, so no
                // comparison can see it). Content and extra are copied either way.
                if (statusChanged || b == m) {
                    markListDirty();
                }
                hasMsgMatch = true;
                break;
            }
            // An unmatched message counts as new only when it belongs to this chat and is visible.
            // It then goes through addNewMessage.
            if (!hasMsgMatch) { // 新增
                if (m.chatId.equals(chatId)) {
                    if (m.visible) {
                        addNewMessage(m);
                    }
                }
            }
        } catch (Exception e) {
            Log.logException(e);
        }

        try {
            // Every status change is also passed to the public-account controller, and failures
            // are ignored.
            publicAccountController.onMessage(m);
        } catch (Exception ignored) {

        }
        try {
            // On an error status, the status text is shown as a toast, but only when it is
            // non-empty.
            if (MessageStatus.STATUS_ERROR == m.status) {
                if (!TextUtils.isEmpty(status)) {
                    handler.obtainMessage(MSG_TOAST, status).sendToTarget();
                }
            }
        } catch (Throwable th) {
            Log.logException(th);
        }
    }

    @Override
    public void onPublicAccountFetched(ApiResponse resp) {
        // The account is loaded from the controller only if none is cached yet.
        if (publicAccount == null) {
            publicAccount = publicAccountController.getPublicAccount(chatId);
        }
    }

    @Override
    public void onPublicAccountUpdated(PublicAccountData data) {
        if (data != null) {
            if (!StringUtil.isNull(data.name)) {
                // Goes through the handler because the callback may run off the main thread.
                // MSG_SET_TITLE also hides the follow bar.
                handler.obtainMessage(MSG_SET_TITLE, data.name).sendToTarget();
            }
        }
    }

    @Override
    public void headBitmapLoaded(String headId, Bitmap b) {
        // A null bitmap leaves the list as it is.
        if (b != null) {
            markListDirty();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location result below uses its own result code 10087 and is therefore checked
        // outside this block.
        if (resultCode == RESULT_OK) {
            String photoPath = null;
            // Photos take two steps. Codes 1 and 2 get a path here (camera or gallery), and
            // further down they go to the filter screen, whose result comes back as code 3. Codes
            // 1001 and 1002 go to the speak-image screen instead, whose result comes back as
            // 10000.
            if (requestCode == 2 || requestCode == 1002) {
                if (data != null) {
                    photoPath = GalleryUtil.getImagePath(IMMessageListActivity.this, data);
                }
            } else if (requestCode == 1 || requestCode == 1001) {
                // The camera photo is compressed in place. If the file is missing, a toast is
                // shown and the method returns, skipping the follow-up step below.
                photoPath = CameraUtil.getPhotoPath();
                File file = new File(photoPath);
                if (file.exists()){
                    ImageCompressor.compress(photoPath, photoPath, 1, false);
                }
                if (!file.exists()) {
                    toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                    return;
                }
            } else if (requestCode == 3) {// 图片滤镜处理
                if (resultCode == RESULT_OK) {
                    String image_path = data.getStringExtra("imagepath");
                    sendController.sendImage(image_path, false);
                }
            } else if (requestCode == 10000) { // 语音图片结果
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String imagePath = bundle.getString("imagepath");
                    String audioPath = bundle.getString("audiopath");
                    sendController.sendSpeakImage(imagePath, audioPath);
                }
            } else if (requestCode == 10010) { // 阅后即焚
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String imagePath = bundle.getString("imagepath");
                    int readTime = bundle.getInt("snapTime");
                    if (imagePath != null) {
                        sendController.sendSnapImage(imagePath, readTime);
                    }
                }
            } else if (requestCode == 10100) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    int readTime = bundle.getInt("secondtime");
                    int position = bundle.getInt("position");
                    // Position in the adapter taken from the result. Only received messages get
                    // the new snapTime, which is stored before a redraw is posted.
                    ChatMessage m = (ChatMessage) messageAdapter.getItem(position);
                    if (m.direction.ordinal() == MessageDirection.RECEIVE_MESSAGE.ordinal()) {
                        m.snapTime = readTime;
                        MessageStore.getInstance().update(chatId, m);
                        handler.sendEmptyMessage(MSG_ADD);
                    }
                }
            } else if (10020 == requestCode) {
                if (data != null) {
                    // Either a single path extra, or every picked URI resolved to a path under the
                    // cache directory, each sent as its own file.
                    if (data.hasExtra("oncon_file_path")) {
                        String fileUri = data.getStringExtra("oncon_file_path");
                        sendController.sendFile(fileUri);
                    } else {
                        for (String path : FileUriUtil.getFilePaths(this, data, StoragePath.getCacheDir())) {
                            sendController.sendFile(path);
                        }
                    }
                }
            } else if (10021 == requestCode) {
                if (data != null) {
                    if (data.hasExtra("oncon_file_path")) {
                        String fileId = data.getStringExtra("oncon_file_path");
                        sendController.sendFile(fileId);
                    }
                }
            } else if (10090 == requestCode) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String songId = bundle.getString("songId");
                    String songName = bundle.getString("songName");
                    String singer = bundle.getString("singer");
                    String songPath = bundle.getString("songPath");
                    String bigImgPath = bundle.getString("bigImgPath");
                    String smallImgPath = bundle.getString("smallImgPath");
                    // Without a song id nothing is sent, and the method returns at once.
                    if (StringUtil.isNull(songId)) {
                        return;
                    }
                    sendController.sendMusic(songId, songName, singer, songPath, bigImgPath, smallImgPath);
                }
            } else if (20102 == requestCode) {// 短视频（小视频编辑拍摄后）
                // The capture result is static and shared. It is copied and then set to null so a
                // later result cannot send it again. Only the first path is used.
                ArrayList<ImageTextViewData> uploadList = new ArrayList<ImageTextViewData>();
                if (CaptureResult.paths != null && CaptureResult.paths.size() > 0) {
                    List<String> list = new ArrayList<String>(
                            CaptureResult.paths);
                    for (String image_path : list) {
                        ImageTextViewData nobj = new ImageTextViewData();
                        nobj.image_localpath = image_path;
                        nobj.type = 1;
                        uploadList.add(nobj);
                    }
                    CaptureResult.paths = null;
                }

                if (uploadList.size() > 0) {
                    String capturedPath = uploadList.get(0).image_localpath;
                    String videoFilePath = "";
                    // A thumbnail path implies a video beside it. Example: "x/Thumbnail_1.jpg"
                    // becomes "x/Video_1.mp4", since every occurrence of each marker is replaced.
                    // A path without either marker is sent as an image with the original flag set.
                    if (!StringUtil.isNull(capturedPath)
                            && capturedPath.indexOf("Thumbnail") != -1
                            && capturedPath.indexOf(".jpg") != -1) {
                        videoFilePath = capturedPath.replace("Thumbnail",
                                "Video");
                        videoFilePath = videoFilePath.replace(".jpg", ".mp4");
                    }

                    if (!TextUtils.isEmpty(capturedPath)) {
                        if (TextUtils.isEmpty(videoFilePath)) {
                            sendController.sendImage(capturedPath, true);
                        } else {
                            sendController.sendVideo(capturedPath, videoFilePath);
                        }
                    }
                }
            }

            // Multi-selection from the picker. Videos without a thumbnail file get one generated
            // before sending. Both selection caches are cleared once the batch has been sent.
            if (20010 == requestCode) { // 图片发送
                List<SelectImageData> imageList = SelectImageCache.getSelectedList();
                if (imageList != null && imageList.size() > 0) {
                    SelectImageData selectImageData = null;
                    for (int i = 0; i < imageList.size(); ++i) {
                        selectImageData = imageList.get(i);
                        if (selectImageData != null) {
                            if (selectImageData.isVideo()) {// 视频
                                if (!new File(selectImageData.thumbPath).exists()) {
                                    VideoUtil.createThumbnail(selectImageData.videoPath,
                                            selectImageData.thumbPath);
                                }
                                sendController.sendVideo(selectImageData.thumbPath, selectImageData.videoPath);
                            } else {
                                sendController.sendImage(selectImageData.path,
                                        selectImageData.original);
                            }
                        }
                    }

                    SelectedImageHolder.images.clear();
                    SelectImageCache.selected.clear();
                }
            }

            // Second step of the photo flow, which needs both a path and a non-empty chat id.
            if (requestCode == 1 || requestCode == 2) {
                if (photoPath != null) {
                    if (chatId != null && !"".equals(chatId)) {
                        Intent intent = new Intent(this, ImageFilterActivity.class);
                        intent.putExtra("image_path", photoPath);
                        intent.putExtra("data", chatId);
                        startActivityForResult(intent, 3);
                    }
                }
            } else if (requestCode == 1001 || requestCode == 1002) {
                Intent intent = new Intent(this, SpeakImageActivity.class);
                intent.putExtra("filePath", photoPath);
                intent.putExtra("oncon_id", chatId);
                intent.putExtra("type", "0");
                startActivityForResult(intent, 10000);
            } else if (requestCode == 11223 && inputBar.getVisibility() == View.GONE
                    && multiSelectBar.getVisibility() == View.VISIBLE) {
                inputBar.setVisibility(View.VISIBLE);
                multiSelectBar.setVisibility(View.GONE);
                multiSelectMode = false;
                messageAdapter.setMultiSelectMode(multiSelectMode, -1);
                messageAdapter.getSelectedMap().clear();
            }
        }

        if (requestCode == 10086 && resultCode == 10087) {// 位置分享
            String longitude = data.getStringExtra("longitude");
            String latitude = data.getStringExtra("latitude");
            String addr = data.getStringExtra("addr");
            String address = "";
            String imagePath = "";
            if (data.hasExtra("address")) {
                address = data.getStringExtra("address");
            }
            if (data.hasExtra("filePath")) {
                imagePath = data.getStringExtra("filePath");
            }
            // A fixed coordinate-type string is passed, along with the picker's coordinates and
            // address, and the preview image path when one is given.
            ImDbManager.getInstance().getSenderFactory().getSender(chatId).sendLocation(
                    "bd09ll", longitude,
                    latitude, addr, address, imagePath);
        }
    }

    @Override
    public void showMultiSelectBar(int type) {
        inputBar.setVisibility(View.GONE);
        multiSelectBar.setVisibility(View.VISIBLE);
        multiSelectMode = true;
        messageAdapter.setMultiSelectMode(multiSelectMode, type);
    }

    private void initHooks() {
    }

    /**
     * Loads history into the shared list, gives the same list to the adapter, and starts the
     * refresh loop. This is the only place the loop starts. With a null chatId, neither the
     * adapter nor the loop is created.
     */
    public void initMessageList() {
        if (chatId != null) {
            messageListView.loadMessages(chatId, messageList, isSecretChat);
            messageAdapter = new IMMessageListAdapter(
                    IMMessageListActivity.this, sipController, chatId, chatName,
                    messageList, chatType, isSecretChat);
            messageListView.setAdapter(messageAdapter);
            messageListView
                    .setOnTouchListener(new InputBarTouchListener(
                            inputBar));
            uiHandler.postDelayed(refreshRunnable, refreshIntervalMs);
        }
    }

    /**
     * Runs on the main Looper and is the single place where messageList is restructured for
     * display.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Full reload. The list is cleared and refilled in place, so the adapter keeps the
                // same reference.
                case MSG_LIST_RELOAD:
                    messageList.clear();
                    messageListView.loadMessages(chatId,
                            messageList, isSecretChat);
                    messageListView.refresh();
                    break;
                case MSG_ADD:
                    // The first MSG_ADD after a share shows the success dialog. The launch mode is
                    // reset so the dialog appears once. A message object, if present, is appended
                    // directly without going through the pending queue.
                    if (launchMode == 10 || launchMode == 13 || launchMode == 16 || launchMode == 18) {
                        launchMode = 0;
                        showShareSuccessDialog();
                    }

                    if (msg.obj instanceof ChatMessage) {
                        messageList.add((ChatMessage) msg.obj);
                    }
                    messageListView.refresh();
                    break;
                case MSG_REFRESH:
                    // Queued messages are merged before the redraw. The share dialog's positive
                    // button posts this too.
                    mergePendingMessages();
                    messageListView.refresh();
                    break;
                case MSG_TOAST:
                    String content = (String) msg.obj;
                    toastToMessage(content);
                    break;
                case MSG_HIDE_PUBLIC_BAR:
                    publicAccountLayout.setVisibility(View.GONE);
                    break;
                case MSG_CLEAR_INPUT:
                    inputBar.resetInput();
                    break;
                case MSG_DISMISS_PROGRESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case MSG_ATTEND_TOAST:
                    String data = (String) msg.obj;
                    toastToMessage(data);
                    break;

                // A non-empty name replaces chatName and the title, and also hides the follow bar.
                case MSG_SET_TITLE:
                    String name = (String) msg.obj;
                    if (!StringUtil.isNull(name)) {
                        chatName = name;
                        setTitleText(chatName);
                        publicAccountLayout.setVisibility(View.GONE);
                    }

                    break;
				case CALL_STATE_WHAT:
					updateCallStatus();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The negative button closes the chat screen. The positive button keeps it open and posts a
     * refresh.
     */
    private void showShareSuccessDialog() {
        DialogUtil.showDialog(this, R.string.share_success, R.string.dialog_bak,
                R.string.dialog_stay, true, new DialogCallback() {
                    @Override
                    public void onNegative() {
                        finish();
                    }

                    @Override
                    public void onPositive() {
                        handler.obtainMessage(MSG_REFRESH).sendToTarget();
                    }
                });
    }

    public void registerTimezoneReceiver() {
        // A time-zone change only marks the list dirty, so timestamps are redrawn on the next
        // tick. The receiver is unregistered in onDestroy.
        timezoneReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (TIMEZONE_ACTION.equals(intent.getAction())) {
                    markListDirty();
                }
            }
        };
        IntentFilter filter = new IntentFilter(TIMEZONE_ACTION);
        registerReceiver(timezoneReceiver, filter);
    }
}
